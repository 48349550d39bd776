/*
 * Supplies a spinner with seven fixed wallet entries, each a localized label and an icon built
 * once in the constructor. The collapsed spinner shows only the label through getView, while
 * getDropDownView shows both label and icon. Positions index straight into items, so getItemId
 * returns the position itself and a subclass can change what each position means by editing the
 * protected list.
 */
package com.ixvafen.passwordbox.ui.wallet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter over a fixed list of wallet entries. List order is position order, and
 * WalletTypeDialog$TypeClickListener maps positions to filters, so reordering the adds changes what each position
 * means.
 */
public class WalletSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Protected so WalletTypesAdapter can drop entries after this constructor has filled it.
     */
    protected List<WalletSpinnerAdapter$Item> items;

    /**
     * Used to inflate row layouts after the constructor has resolved every label from it.
     */
    protected Context context;

    public WalletSpinnerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<WalletSpinnerAdapter$Item>();
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(R.string.wallet_type_all_items), R.drawable.wallet_type_all));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(R.string.wallet_type_credit_cards), R.drawable.wallet_type_credit_cards));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(R.string.wallet_type_passports), R.drawable.wallet_type_passports));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(R.string.wallet_type_identities), R.drawable.wallet_type_identities));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(R.string.wallet_type_drivers_licenses), R.drawable.wallet_type_drivers_licenses));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(R.string.wallet_type_memberships), R.drawable.wallet_type_memberships));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(R.string.wallet_type_ssn), R.drawable.wallet_type_ssn));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, so it must come from the same dropdown layout; only a
        // null one is inflated, with no parent.
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.wallet_spinner_dropdown_item, null);
        }

        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1, as
        // ArrayList.get does.
        WalletSpinnerAdapter$Item item = (WalletSpinnerAdapter$Item) getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.spinnerTitle);
        name.setText(item.name);
        ImageView icon = (ImageView) convertView.findViewById(R.id.spinnerImage);
        icon.setImageResource(item.imageResId);

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they change meaning when the list is edited, as
        // WalletTypesAdapter does.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The collapsed view shows only the label; the icon appears only in dropdown rows.
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.wallet_spinner_item, null);
        }

        WalletSpinnerAdapter$Item item = (WalletSpinnerAdapter$Item) getItem(position);
        TextView textView = ((TextView) convertView.findViewById(R.id.spinnerTarget));
        textView.setText(item.name);

        return convertView;
    }
}
