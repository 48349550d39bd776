package com.ixvafen.passwordbox.ui.wallet;

import android.view.View;

/**
 * Cancel handler; it closes the dialog without calling the listener.
 */
class WalletTypeDialog$2
implements View.OnClickListener {
    final WalletTypeDialog owner;

    WalletTypeDialog$2(WalletTypeDialog walletTypeDialog) {
        this.owner = walletTypeDialog;
    }

    @Override
    public void onClick(View view) {
        this.owner.dialog.dismiss();
    }
}
