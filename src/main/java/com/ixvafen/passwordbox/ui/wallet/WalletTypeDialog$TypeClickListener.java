/*
 * Bound to one row of the type dialog; a tap turns that row's index into a WalletFilter, hands it
 * to the listener, then dismisses the dialog.
 */
package com.ixvafen.passwordbox.ui.wallet;

import android.view.View;

import com.ixvafen.passwordbox.model.wallet.WalletFilter;

class WalletTypeDialog$TypeClickListener
implements View.OnClickListener {
    final WalletTypeDialog owner;
    final int position;
    final WalletTypeDialog$OnTypeSelectedListener listener;

    WalletTypeDialog$TypeClickListener(WalletTypeDialog walletTypeDialog, int position, WalletTypeDialog$OnTypeSelectedListener onTypeSelectedListener) {
        this.owner = walletTypeDialog;
        this.position = position;
        this.listener = onTypeSelectedListener;
    }

    @Override
    public void onClick(View view) {
        // the adapter's first entry ("all items") was removed, so positions are shifted by one
        WalletFilter selected = WalletFilter.fromPosition(this.position + 1);
        // The listener runs before dismiss, with the row's context; for example, row 0 (credit
        // cards) becomes fromPosition(1), which is the index credit cards has in
        // WalletSpinnerAdapter.
        this.listener.onTypeSelected(view.getContext(), selected);
        this.owner.dialog.dismiss();
    }
}
