package com.ixvafen.passwordbox.api;

class SessionManager$3 implements Runnable {
	final SessionManager manager;

	SessionManager$3(SessionManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.bus.post(manager.transitionState);
	}
}
