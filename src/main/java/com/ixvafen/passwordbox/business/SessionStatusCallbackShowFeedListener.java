package com.ixvafen.passwordbox.business;

import android.content.DialogInterface;

/**
 * Handles the Yes button of the account dialog by opening the feed dialog for the confirmed
 * account.
 */
class SessionStatusCallbackShowFeedListener implements DialogInterface.OnClickListener {

    final SessionStatusCallback callback;

    SessionStatusCallbackShowFeedListener(SessionStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.callback.showFeedDialog();
    }

}
