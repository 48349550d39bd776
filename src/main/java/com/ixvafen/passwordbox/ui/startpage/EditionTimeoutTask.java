/*
 * Delayed task that dismisses the layout's progress dialog, if one exists, when a deferred edition
 * request times out.
 */
package com.ixvafen.passwordbox.ui.startpage;

class EditionTimeoutTask implements Runnable {

	private final StartPageViewLayout owner;

	EditionTimeoutTask(StartPageViewLayout owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if(owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
	}
}
