/*
 * Posts the manager's session state on its bus, as read when run rather than when built.
 */
package com.ixvafen.passwordbox.api;

class SessionManager$SessionStateNotifier implements Runnable {
	final SessionManager manager;

	SessionManager$SessionStateNotifier(SessionManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.bus.post(manager.sessionState);
	}
}
