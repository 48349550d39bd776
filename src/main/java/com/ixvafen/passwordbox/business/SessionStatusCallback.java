/*
 * Reacts to Facebook SDK session state changes on behalf of a SocialSharing instance, turning the
 * two pending flags it sets into dialogs once the session opens. An open session with
 * pendingFeedDialog goes straight to the feed dialog, while pendingNameDialog leads to a
 * confirmation dialog naming the cached account, whose Yes and No buttons either open the feed
 * dialog or log out. When no name is cached yet, a me request is fired and
 * SessionStatusCallbackUserListener stores the name and shows the waiting dialog later.
 */
package com.ixvafen.passwordbox.business;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.tools.ThemedAlertDialogBuilder;

public class SessionStatusCallback implements Session.StatusCallback {

    /**
     * Source of the fragment, whose activity hosts every dialog here, and of the share link.
     */
    private SocialSharing socialSharing;

    /**
     * Set by SocialSharing.shareOnFacebook before the session is opened; each flag is cleared just
     * before its dialog is shown, so one request yields one dialog.
     */
    boolean pendingFeedDialog;
    boolean pendingNameDialog;

    static final String TAG = SessionStatusCallback.class.getSimpleName();

    public SessionStatusCallback(SocialSharing socialSharing) {
        this.socialSharing = socialSharing;
    }

    /**
     * A new helper is built on each call from the fragment's current activity; the cached account
     * name lives under the facebookName key.
     */
    final SharedPreferences getPreferences() {
        return new SharedPreferencesHelper(this.socialSharing.fragment.getActivity()).prefs;
    }

    @Override
    public void call(final Session session, final SessionState state, final Exception exception) {

        // States other than opened are ignored, including closed and failed ones.
        if (state.isOpened()) {

            if (pendingFeedDialog) {
                pendingFeedDialog = false;
                showFeedDialog();
            }

            // Without a cached name the dialog waits; the user listener shows it once the me
            // request has stored the name.
            if (this.pendingNameDialog && this.getPreferences().contains("facebookName")) {
                this.pendingNameDialog = false;
                showAccountDialog();
            }

            final Session activeSession = Session.getActiveSession();
            final SharedPreferences prefs = getPreferences();
            // Fetches the user's name only when the active session is open and no name is cached
            // yet.
            if (!(activeSession == null || !activeSession.isOpened() || prefs == null || prefs.contains("facebookName"))) {
                Request.newMeRequest(activeSession, new SessionStatusCallbackUserListener(this, prefs)).executeAsync();
                return;
            }
            return;
        }

    }

    final void showFeedDialog() {
        final Bundle params = new Bundle();
        params.putString("name", this.socialSharing.fragment.getString(R.string.share_on_facebook_feed_name));
        params.putString("caption", this.socialSharing.fragment.getString(R.string.share_on_facebook_feed_caption));
        params.putString("description", this.socialSharing.fragment.getString(R.string.share_on_facebook_feed_description));
        params.putString("link", this.socialSharing.shareUrl);
        params.putString("picture", "https://cdn.vault.example/logos/img-social.png");
        new WebDialog.FeedDialogBuilder(this.socialSharing.fragment.getActivity(), Session.getActiveSession(), params).build().show();
    }

    final void showAccountDialog() {
        final String account = this.getPreferences().getString("facebookName", "");
        ThemedAlertDialogBuilder.createBuilder(this.socialSharing.fragment.getActivity(), 3).setMessage(this.socialSharing.fragment.getString(R.string.share_on_facebook_message, new Object[]{account})).setPositiveButton(this.socialSharing.fragment.getString(R.string.interaction_yes), new SessionStatusCallbackShowFeedListener(this)).setNegativeButton(this.socialSharing.fragment.getString(R.string.interaction_no), new SessionStatusCallbackLogoutListener(this)).show();
    }

}
