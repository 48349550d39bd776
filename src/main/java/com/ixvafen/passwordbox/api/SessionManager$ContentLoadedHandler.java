package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.SignInActivity$SignInResult;
import com.ixvafen.passwordbox.otto.event.SessionState;

/**
 * Applies the result of the content loading on the main thread.
 */
class SessionManager$ContentLoadedHandler implements Runnable {
	final boolean hasFinished;
	final SessionManager manager;

	SessionManager$ContentLoadedHandler(SessionManager manager, boolean hasFinished) {
		this.manager = manager;
		this.hasFinished = hasFinished;
	}

	public void run() {
		if(hasFinished && manager.sessionState != SessionState.NONE) {
			// Send feedback to caller
			manager.bus.post(SignInActivity$SignInResult.SUCCESS);
			manager.incrementLoginCount();
			manager.changeSessionState(SessionState.ACTIVE);
		} else {
			manager.changeSessionState(SessionState.NONE);
		}

	}
}
