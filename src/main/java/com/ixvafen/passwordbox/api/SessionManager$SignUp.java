package com.ixvafen.passwordbox.api;

import java.util.Map;

public class SessionManager$SignUp implements Runnable {
	final String email;
	final String password;
	final long startTime;
	final SessionManager manager;
	final String name;
	final Map options;

	public SessionManager$SignUp(SessionManager manager, String email, String password, String name, Map options, long startTime) {
		this.manager = manager;
		this.email = email;
		this.password = password;
		this.name = name;
		this.options = options;
		this.startTime = startTime;
	}

	public void run() {
		manager.pbManager.member().createMember(email, password, name, options).subscribe(new SessionManager$SignUp$SuccessAction(this), new SessionManager$SignUp$ErrorAction(this));
	}
}
