/*
 * Handles a tap on a row of the account picker dialog: it reports the tapped account to the
 * selection listener, if one was given, and then closes the dialog in every case.
 */
package com.ixvafen.passwordbox.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.ui.browser.AccountsAdapter;

/**
 * Row tap handler for the account picker.
 */
final class AccountSelectionHelper$AccountClickListener implements AdapterView.OnItemClickListener {
    final AccountSelectionHelper$OnAccountSelectedListener listener;
    final AccountsAdapter adapter;
    final AlertDialog dialog;

    AccountSelectionHelper$AccountClickListener(AccountSelectionHelper$OnAccountSelectedListener listener, AccountsAdapter adapter, AlertDialog dialog) {
        this.listener = listener;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.listener != null) {
            // The adapter item at the tapped position is cast to AssetWrapper, so the adapter must
            // hold AssetWrapper rows. The tapped row's context is passed along with it.
            this.listener.onAccountSelected(view.getContext(), (AssetWrapper) this.adapter.getItem(position));
        }

        this.dialog.dismiss();
    }
}
