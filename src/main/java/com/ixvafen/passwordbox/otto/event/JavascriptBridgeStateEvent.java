package com.ixvafen.passwordbox.otto.event;

/**
 * Tells whether the background page of the JavaScript bridge is loaded and ready for messages.
 */
public class JavascriptBridgeStateEvent {
    public final JavascriptBridgeStateEvent$State state;

    public JavascriptBridgeStateEvent(JavascriptBridgeStateEvent$State state) {
        this.state = state;
    }
}
