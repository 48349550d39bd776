/*
 * Runnable that starts the bridge's automatic login when run, so the call can be scheduled.
 */
package com.ixvafen.passwordbox.api;

class SessionManager$PendingAutoLogin implements Runnable {
	final SessionManager manager;

	SessionManager$PendingAutoLogin(SessionManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.userManagementBridge.autoLogin();
	}
}
