/*
 * Handles broadcasts from overlay controls: dismissing an overlay, opening the feedback window and
 * clearing the clipboard, with any other action only logged. A dismissal shows a toast, then
 * pushes a browser-closed event for Chrome or an interaction-complete event for every other
 * target.
 */
package com.ixvafen.autofiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.toolbox.GeneralContextTools;

public class OverlayEventsReceiver extends BroadcastReceiver {

    private static final String TAG = OverlayEventsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PBLog.trace();

        if ("com.ixvafen.passwordbox.action.DISMISS_OVERLAY".equals(action)) {
            new StringBuilder("Overlay dismissal request received: ").append(intent.getAction());
            PBLog.log();
            Toast.makeText(context, R.string.overlay_dismissed, Toast.LENGTH_LONG).show();
            // Defaults to an external app; only a TARGET_OVERLAY extra equal to the CHROME name
            // switches to Chrome.
            AutoFillerService.Target target = AutoFillerService.Target.EXTERNAL_APP;
            if (intent.hasExtra("com.ixvafen.passwordbox.TARGET_OVERLAY")) {
                String overlay = intent.getStringExtra("com.ixvafen.passwordbox.TARGET_OVERLAY");
                if (overlay.equals(AutoFillerService.Target.CHROME.name())) {
                    target = AutoFillerService.Target.CHROME;
                }
            }

            if (target == AutoFillerService.Target.CHROME) {
                // send browser message
                AutoFillerServiceHelper.pushBrowserClosedEvent(context, true);
            }
            else {
                AutoFillerServiceHelper.pushInteractionComplete(context);
            }

        }
        else if ("com.ixvafen.passwordbox.action.OVERLAY_FEEDBACK".equals(action)) {
            new StringBuilder("Overlay feedback about to be opened: ").append(intent.getAction());
            PBLog.log();
            OverlayFeedbackWindow.show(context.getApplicationContext());
        }
        else if ("com.ixvafen.passwordbox.action.OVERLAY_CLEAR_CLIPBOARD".equals(action)) {
            // A toast is shown only when clearClipboard returns true; the username message needs
            // the OVERLAY_USERNAME extra set to true, otherwise the password message is used.
            boolean copied = GeneralContextTools.clearClipboard(context);
            if (copied) {
                if (intent.getBooleanExtra("com.ixvafen.passwordbox.action.OVERLAY_USERNAME", false)) {
                    Toast.makeText(context, R.string.message_broadcast_clipboard_username_copied, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(context, R.string.message_broadcast_clipboard_password_copied, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            new StringBuilder("Unknown action received: ").append(intent.getAction());
            PBLog.log();
        }
    }
}
