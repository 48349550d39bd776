/*
 * Runnable holding a LoginResultEvent; when run it signs in through the user management bridge
 * with the event's email and password, read at run time.
 */
package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.otto.event.LoginResultEvent;

class SessionManager$PendingPasswordLogin implements Runnable {
	final LoginResultEvent loginEvent;
	final SessionManager manager;

	SessionManager$PendingPasswordLogin(SessionManager manager, LoginResultEvent loginEvent) {
		this.manager = manager;
		this.loginEvent = loginEvent;
	}

	public void run() {
		manager.userManagementBridge.loginToPasswordBox(loginEvent.email, loginEvent.password);
	}
}
