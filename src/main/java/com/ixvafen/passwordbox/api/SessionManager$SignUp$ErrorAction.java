/*
 * Error callback of the sign-up's createMember subscription: it logs the failure and the elapsed
 * time, then schedules the failure notice.
 */
package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.tools.PBLog;

import rx.functions.Action1;

class SessionManager$SignUp$ErrorAction implements Action1 {
	final SessionManager$SignUp signUp;

	SessionManager$SignUp$ErrorAction(SessionManager$SignUp signUp) {
		this.signUp = signUp;
	}

	public void call(Object error) {
		String.format("Unable to create new account: %s\n", new Object[]{signUp.email});
		PBLog.e();
		String.format("Total duration: %ss.", new Object[]{Double.valueOf((double)(System.currentTimeMillis() - signUp.startTime) / 1000.0D)});
		PBLog.d();
		// Going through the handler means bus subscribers get the event on the handler's thread,
		// not on the thread the subscription reports errors on.
		signUp.manager.handler.post(new SessionManager$SignUp$ErrorAction$FailureNotifier(this));
	}
}
