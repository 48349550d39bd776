package com.ixvafen.passwordbox.api.proxy;

/**
 * Network connectivity of the device, posted on the bus when it changes.
 */
public enum ConnectivityState {
    CONNECTED_WIFI(true),
    CONNECTED_OTHER(true),
    DISCONNECTED(false);

    public final boolean connected;

    ConnectivityState(boolean connected) {
        this.connected = connected;
    }
}
