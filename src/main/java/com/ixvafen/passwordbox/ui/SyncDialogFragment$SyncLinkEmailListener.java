/*
 * Receives the result of MailBridge.sendSyncLink. On success it records that the sync dialog has
 * been shown and posts the confirmation. On failure it posts a long error toast. Both branches
 * reach the UI through the fragment's activity.
 */
package com.ixvafen.passwordbox.ui;

import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.jsbridge.MailBridge;

class SyncDialogFragment$SyncLinkEmailListener implements MailBridge.EmailListener {
    final SyncDialogFragment fragment;

    SyncDialogFragment$SyncLinkEmailListener(SyncDialogFragment syncDialogFragment) {
        fragment = syncDialogFragment;
    }

    @Override
    public void onSendEmail(boolean emailResult) {
        if (emailResult) {
            // The flag is written on the calling thread, before the confirmation is posted.
            fragment.preferences.setSyncDialogDisplayed(true);

            fragment.getActivity().runOnUiThread(new SyncDialogFragment$SyncLinkEmailListener$SentConfirmation(this));

        } else {
            // The answer comes on the background page's thread, so the toast too is posted.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(fragment.getActivity(), R.string.launch_social_email_error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
