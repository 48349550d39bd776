/*
 * Item-click listener for showListMessage's list. It dismisses the dialog first and then forwards
 * the click to the caller's listener when one was given, so with a null listener a tap only closes
 * the dialog.
 */
package com.ixvafen.passwordbox.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class AlertMessage$ListItemClickListener implements AdapterView.OnItemClickListener {
    final AdapterView.OnItemClickListener listener;
    final AlertDialog dialog;

    AlertMessage$ListItemClickListener(AlertDialog dialog, AdapterView.OnItemClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.dialog.dismiss();
        if (this.listener != null) {
            this.listener.onItemClick(adapterView, view, position, id);
        }

    }
}
