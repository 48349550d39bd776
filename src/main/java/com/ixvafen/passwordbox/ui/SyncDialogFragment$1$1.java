package com.ixvafen.passwordbox.ui;

import android.widget.Toast;

import com.ixvafen.passwordbox.R;

/**
 * Runs on the UI thread after a successful send. It confirms with a toast and then closes the
 * dialog.
 */
class SyncDialogFragment$1$1 implements Runnable {
    final SyncDialogFragment$1 listener;

    SyncDialogFragment$1$1(SyncDialogFragment$1 syncDialogFragment$1) {
        listener = syncDialogFragment$1;
    }

    @Override
    public void run() {
        Toast.makeText(listener.fragment.getActivity(), R.string.dialog_sync_sent, Toast.LENGTH_SHORT).show();
        listener.fragment.dismiss();
    }
}
