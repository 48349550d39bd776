/*
 * Feeds the wallet type dialog the spinner's entries minus the first one, six rows in all, each
 * drawn with label and icon from the dialog item layout. Dropdown rendering and the other adapter
 * methods are inherited unchanged.
 */
package com.ixvafen.passwordbox.ui.wallet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

public class WalletTypesAdapter extends WalletSpinnerAdapter implements SpinnerAdapter {
    public WalletTypesAdapter(Context context) {
        super(context);
        // Removing index 0 shifts every position down by one. WalletTypeDialog$TypeClickListener adds 1 back
        // before looking up the filter.
        items.remove(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.wallet_type_dialog_item, null);
        }

        // Position 0 is now the credit card entry; the dialog item layout must contain the
        // spinnerTitle and spinnerImage ids used here, or findViewById returns null and the
        // setters throw.
        WalletSpinnerAdapter$Item item = (WalletSpinnerAdapter$Item) getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.spinnerTitle);
        name.setText(item.name);
        ImageView icon = (ImageView) convertView.findViewById(R.id.spinnerImage);
        icon.setImageResource(item.imageResId);

        return convertView;
    }
}
