package com.ixvafen.passwordbox.otto.event;

/**
 * Result of loading the browser content script.
 */
public class ContentScriptStateEvent {

    public enum State {
        SUCCEED,
        FAIL
    }

    public final State state;

    public ContentScriptStateEvent(State state) {
        this.state = state;
    }
}
