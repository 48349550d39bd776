package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.RegisterUserEvent;

class SessionManager$8$1$1 implements Runnable {
	final SessionManager$8$1 parent;

	SessionManager$8$1$1(SessionManager$8$1 parent) {
		this.parent = parent;
	}

	public void run() {
		parent.signUp.manager.bus.post(new RegisterUserEvent(RegisterUserEvent.Result.SUCCESS, parent.signUp.password));
		parent.signUp.manager.bus.post(LoginResultEvent.success(LoginResultEvent.Source.USER_OFFLINE, parent.signUp.password, parent.signUp.name));
	}
}
