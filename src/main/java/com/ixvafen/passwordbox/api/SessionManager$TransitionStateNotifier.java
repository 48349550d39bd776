/*
 * Posts the manager's transition state on its bus, as read when run.
 */
package com.ixvafen.passwordbox.api;

class SessionManager$TransitionStateNotifier implements Runnable {
	final SessionManager manager;

	SessionManager$TransitionStateNotifier(SessionManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.bus.post(manager.transitionState);
	}
}
