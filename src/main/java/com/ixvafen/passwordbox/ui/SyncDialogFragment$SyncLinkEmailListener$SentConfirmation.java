/*
 * Posted to the UI thread after a successful link email: shows a short confirmation toast, then
 * dismisses the dialog that asked for the send.
 */
package com.ixvafen.passwordbox.ui;

import android.widget.Toast;

import com.ixvafen.passwordbox.R;

class SyncDialogFragment$SyncLinkEmailListener$SentConfirmation implements Runnable {
    final SyncDialogFragment$SyncLinkEmailListener listener;

    SyncDialogFragment$SyncLinkEmailListener$SentConfirmation(SyncDialogFragment$SyncLinkEmailListener syncLinkEmailListener) {
        listener = syncLinkEmailListener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.fragment.getActivity(), R.string.dialog_sync_sent, Toast.LENGTH_SHORT).show();
        listener.fragment.dismiss();
    }
}
