/*
 * Closes the list dialog when its button is tapped. Unlike the item handler, it reports nothing
 * and calls no other listener.
 */
package com.ixvafen.passwordbox.ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * Close-only handler for the list dialog's button.
 */
final class AlertMessage$ListButtonClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    AlertMessage$ListButtonClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
