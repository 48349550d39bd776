/*
 * Delayed task posted by onUrlOpened that dismisses the layout's progress dialog if one exists.
 */
package com.ixvafen.passwordbox.ui.startpage;

class AddTimeoutTask implements Runnable {

	private final StartPageViewLayout owner;

	AddTimeoutTask(StartPageViewLayout owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
	}
}
