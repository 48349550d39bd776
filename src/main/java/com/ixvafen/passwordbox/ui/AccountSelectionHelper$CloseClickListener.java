/*
 * Click listener for the account selector's close button: a click dismisses the AlertDialog given
 * to the constructor and does nothing else.
 */
package com.ixvafen.passwordbox.ui;

import android.app.AlertDialog;
import android.view.View;

final class AccountSelectionHelper$CloseClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    AccountSelectionHelper$CloseClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
