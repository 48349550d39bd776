package com.ixvafen.passwordbox.api;

class SessionManager$2 implements Runnable {
	final SessionManager manager;

	SessionManager$2(SessionManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.bus.post(manager.sessionState);
	}
}
