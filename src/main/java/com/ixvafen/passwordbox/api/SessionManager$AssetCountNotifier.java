/*
 * Posts an AssetCountUpdatedEvent on the manager's bus, carrying the communication layer's total
 * asset count as read at run time.
 */
package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.event.AssetCountUpdatedEvent;

class SessionManager$AssetCountNotifier implements Runnable {
	final SessionManager manager;

	SessionManager$AssetCountNotifier(SessionManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.bus.post(new AssetCountUpdatedEvent(manager.communication.getTotalAssetCount()));
	}
}
