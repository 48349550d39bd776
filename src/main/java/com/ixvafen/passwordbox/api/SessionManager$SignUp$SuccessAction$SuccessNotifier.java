/*
 * Runnable that announces a finished sign-up on the manager's bus; SuccessAction schedules it on
 * the manager's handler.
 */
package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.RegisterUserEvent;

class SessionManager$SignUp$SuccessAction$SuccessNotifier implements Runnable {
	final SessionManager$SignUp$SuccessAction parent;

	SessionManager$SignUp$SuccessAction$SuccessNotifier(SessionManager$SignUp$SuccessAction parent) {
		this.parent = parent;
	}

	public void run() {
		parent.signUp.manager.bus.post(new RegisterUserEvent(RegisterUserEvent.Result.SUCCESS, parent.signUp.email));
		// Posted after the registration event, so subscribers see the account created before the
		// login result that carries its email and password.
		parent.signUp.manager.bus.post(LoginResultEvent.success(LoginResultEvent.Source.USER_OFFLINE, parent.signUp.email, parent.signUp.password));
	}
}
