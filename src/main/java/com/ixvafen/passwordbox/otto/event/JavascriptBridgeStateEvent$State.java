/*
 * Values of JavascriptBridgeStateEvent.state: whether the bridge's background page is ready for
 * messages.
 */
package com.ixvafen.passwordbox.otto.event;

public enum JavascriptBridgeStateEvent$State {
    READY,
    NOT_READY
}
