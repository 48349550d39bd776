/*
 * Wraps a caller's button listener for the message dialog, so that one tap both closes the dialog
 * and reaches the caller.
 */
package com.ixvafen.passwordbox.ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * Closes the dialog before the callback runs; listener may be null.
 */
final class AlertMessage$MessageButtonClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final View.OnClickListener listener;

    AlertMessage$MessageButtonClickListener(AlertDialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        if (this.listener != null) {
            // The callback gets the tapped button view, not the dialog.
            this.listener.onClick(view);
        }

    }
}
