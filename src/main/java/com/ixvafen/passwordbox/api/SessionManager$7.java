package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.event.AssetCountUpdatedEvent;

class SessionManager$7 implements Runnable {
	final SessionManager manager;

	SessionManager$7(SessionManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.bus.post(new AssetCountUpdatedEvent(manager.communication.getTotalAssetCount()));
	}
}
