/*
 * Runnable that replays a stored LoginResultEvent through SessionManager.loginFromEvent when run,
 * so the login is handled by whichever queue runs it.
 */
package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.otto.event.LoginResultEvent;

class SessionManager$DelayedLogin implements Runnable {
	final LoginResultEvent loginEvent;
	final SessionManager manager;

	SessionManager$DelayedLogin(SessionManager manager, LoginResultEvent loginEvent) {
		this.manager = manager;
		this.loginEvent = loginEvent;
	}

	public void run() {
		manager.loginFromEvent(loginEvent);
	}
}
