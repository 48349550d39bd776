package com.ixvafen.passwordbox.business;

import android.content.SharedPreferences;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.ixvafen.passwordbox.tools.PBLog;

/**
 * Receives the result of the me request, caches the user's full name, then shows the account
 * dialog if a share was waiting for it.
 */
class SessionStatusCallbackUserListener implements Request.GraphUserCallback {

    final SessionStatusCallback callback;
    final SharedPreferences preferences;

    SessionStatusCallbackUserListener(final SessionStatusCallback callback, final SharedPreferences preferences) {
        this.callback = callback;
        this.preferences = preferences;
    }

    @Override
    public void onCompleted (final GraphUser user, final Response response) {

        final Session session;
        final Request request;
        // A missing user, response or request is only logged; nothing is cached.
        if (response == null || user == null || response.getRequest() == null) {
            PBLog.logFailure();
        } else if ((request = response.getRequest()).getSession() == (session = Session.getActiveSession())) {
            // Stored as first name, a space, then last name, the exact text the account dialog
            // shows.
            this.preferences.edit().putString("facebookName", user.getFirstName()+" "+user.getLastName()).commit();

            if (this.callback.pendingNameDialog) {
                this.callback.pendingNameDialog = false;
                this.callback.showAccountDialog();
            }
        }
    }
}
