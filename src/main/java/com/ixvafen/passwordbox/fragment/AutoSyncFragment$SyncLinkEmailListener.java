/*
 * Receives the outcome of a sync-link email request from MailBridge. Only when the mail was sent
 * does it show a short confirmation toast, using the clicked view's context.
 */
package com.ixvafen.passwordbox.fragment;

import android.view.View;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.jsbridge.MailBridge;
import com.ixvafen.passwordbox.tools.ThreadUtil;

 class AutoSyncFragment$SyncLinkEmailListener implements MailBridge.EmailListener {

	 AutoSyncFragment$SyncLinkEmailListener( AutoSyncFragment autoSyncFragment,  View clickedView) {
		super();
		fragment = autoSyncFragment;
		view = clickedView;
	}

	/**
	 * A false result produces no feedback at all.
	 */
	public void onSendEmail(boolean sent) {
		if (sent) {
			// The page answers on its own thread; the toast is shown from the main thread.
			ThreadUtil.postToMainThread(new Runnable() {
				public void run() {
					Toast.makeText(view.getContext(), R.string.settings_label_autosync_email, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	final AutoSyncFragment fragment;

	final View view;

}
