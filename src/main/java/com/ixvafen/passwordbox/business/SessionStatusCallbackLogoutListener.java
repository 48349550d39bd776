package com.ixvafen.passwordbox.business;

import android.content.DialogInterface;

import com.facebook.Session;

/**
 * Handles the No button of the account dialog by forgetting the cached name and closing the
 * session while clearing its token, so the next share starts a fresh login.
 */
class SessionStatusCallbackLogoutListener implements DialogInterface.OnClickListener {

    final SessionStatusCallback callback;

    SessionStatusCallbackLogoutListener(SessionStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            this.callback.getPreferences().edit().remove("facebookName").commit();
            session.closeAndClearTokenInformation();
        }
    }
}
