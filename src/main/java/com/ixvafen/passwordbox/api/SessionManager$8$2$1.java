package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.otto.event.RegisterUserEvent;

class SessionManager$8$2$1 implements Runnable {
	final SessionManager$8$2 parent;

	SessionManager$8$2$1(SessionManager$8$2 parent) {
		this.parent = parent;
	}

	public void run() {
		parent.signUp.manager.bus.post(new RegisterUserEvent(RegisterUserEvent.Result.FAILED, parent.signUp.password));
	}
}
