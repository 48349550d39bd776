package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.otto.event.LoginResultEvent;

class SessionManager$4 implements Runnable {
	final LoginResultEvent loginEvent;
	final SessionManager manager;

	SessionManager$4(SessionManager manager, LoginResultEvent loginEvent) {
		this.manager = manager;
		this.loginEvent = loginEvent;
	}

	public void run() {
		manager.loginFromEvent(loginEvent);
	}
}
