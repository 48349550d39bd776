/*
 * Closes the owning dialog when cancel is tapped, without notifying any selection listener, so no
 * filter is reported.
 */
package com.ixvafen.passwordbox.ui.wallet;

import android.view.View;

class WalletTypeDialog$CancelClickListener
implements View.OnClickListener {
    final WalletTypeDialog owner;

    WalletTypeDialog$CancelClickListener(WalletTypeDialog walletTypeDialog) {
        this.owner = walletTypeDialog;
    }

    @Override
    public void onClick(View view) {
        this.owner.dialog.dismiss();
    }
}
