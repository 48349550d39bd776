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
 * WalletTypeDialog$1 maps positions to filters, so reordering the adds changes what each position
 * means.
 */
public class WalletSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    protected List<WalletSpinnerAdapter$Item> items;

    protected Context context;

    public WalletSpinnerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<WalletSpinnerAdapter$Item>();
        // Seven entries are added here. Subclasses may remove some after this constructor returns;
        // WalletTypesAdapter drops index 0.
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(2131624605), 2130837855));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(2131624606), 2130837849));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(2131624610), 2130837853));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(2131624608), 2130837851));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(2131624607), 2130837850));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(2131624609), 2130837852));
        items.add(new WalletSpinnerAdapter$Item(this.context.getString(2131624611), 2130837854));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as given; a new one is inflated only when convertView is null.
        if (convertView == null) {
            convertView = View.inflate(this.context, 2130903243, null);
        }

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
        // The id is just the position, so ids shift whenever entries are removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows only the name, while the dropdown row also shows the icon.
        if (convertView == null) {
            convertView = View.inflate(this.context, 2130903242, null);
        }

        WalletSpinnerAdapter$Item item = (WalletSpinnerAdapter$Item) getItem(position);
        TextView textView = ((TextView) convertView.findViewById(R.id.spinnerTarget));
        textView.setText(item.name);

        return convertView;
    }
}
