/*
 * Builds, but does not show, an alert dialog listing the wallet types, so the caller must show
 * dialog itself. Rows come from WalletTypesAdapter, and each row gets a click listener that
 * carries its index, while cancel only dismisses.
 */
package com.ixvafen.passwordbox.ui.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvafen.passwordbox.R;

public class WalletTypeDialog {
    public AlertDialog dialog;
    public WalletTypeDialog(Context context, WalletTypeDialog$OnTypeSelectedListener listener) {
		View view = View.inflate(context, R.layout.wallet_type_dialog, null);
		dialog = new AlertDialog.Builder(context).setView(view).create();

		LinearLayout list = (LinearLayout) view.findViewById(R.id.typeList);
		WalletTypesAdapter adapter = new WalletTypesAdapter(context);
		for (int i = 0; i < adapter.getCount(); ++i) {
			// Each row is inflated fresh with no recycled view, because a LinearLayout keeps every
			// child it is given.
			View item = adapter.getView(i, null, null);
            list.addView(item);
            item.setOnClickListener(new WalletTypeDialog$TypeClickListener(this, i, listener));
        }

        View cancel = view.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new WalletTypeDialog$CancelClickListener(this));
	}
}
