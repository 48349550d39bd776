package com.ixvafen.passwordbox.api;

class SessionManager$6 implements Runnable {
	final SessionManager manager;

	SessionManager$6(SessionManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.userManagementBridge.autoLogin();
	}
}
