/*
 * Runnable that starts an account creation with the captured name, email, password and options,
 * keeping startTime so both callbacks can log the total duration.
 */
package com.ixvafen.passwordbox.api;

import java.util.Map;

public class SessionManager$SignUp implements Runnable {
	final String fullName;
	final String email;
	final long startTime;
	final SessionManager manager;
	final String password;
	final Map options;

	public SessionManager$SignUp(SessionManager manager, String fullName, String email, String password, Map options, long startTime) {
		this.manager = manager;
		this.fullName = fullName;
		this.email = email;
		this.password = password;
		this.options = options;
		this.startTime = startTime;
	}

	public void run() {
		// The success and error actions read this object's fields, and each posts its outcome
		// through the manager's handler.
		manager.pbManager.member().createMember(fullName, email, password, options).subscribe(new SessionManager$SignUp$SuccessAction(this), new SessionManager$SignUp$ErrorAction(this));
	}
}
