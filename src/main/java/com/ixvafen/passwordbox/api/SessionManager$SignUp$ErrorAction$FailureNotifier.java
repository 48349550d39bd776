/*
 * Posts a FAILED RegisterUserEvent for the sign-up's email on the manager's bus; ErrorAction
 * schedules it on the manager's handler.
 */
package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.otto.event.RegisterUserEvent;

class SessionManager$SignUp$ErrorAction$FailureNotifier implements Runnable {
	final SessionManager$SignUp$ErrorAction parent;

	SessionManager$SignUp$ErrorAction$FailureNotifier(SessionManager$SignUp$ErrorAction parent) {
		this.parent = parent;
	}

	public void run() {
		parent.signUp.manager.bus.post(new RegisterUserEvent(RegisterUserEvent.Result.FAILED, parent.signUp.email));
	}
}
