package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.tools.PBLog;

import rx.functions.Action1;

class SessionManager$8$2 implements Action1 {
	final SessionManager$8 signUp;

	SessionManager$8$2(SessionManager$8 signUp) {
		this.signUp = signUp;
	}

	public void call(Object error) {
		String.format("Unable to create new account: %s\n", new Object[]{signUp.password});
		PBLog.e();
		String.format("Total duration: %ss.", new Object[]{Double.valueOf((double)(System.currentTimeMillis() - signUp.startTime) / 1000.0D)});
		PBLog.d();
		signUp.manager.handler.post(new SessionManager$8$2$1(this));
	}
}
