package com.ixvafen.passwordbox.otto.event;

/**
 * Tells whether the background page holds an active session for the member.
 */
public class BackgroundWebviewStateEvent {

    public enum Type {
        SESSION_CURRENTLY_ACTIVE,
        NO_ACTIVE_SESSION
    }

    public final Type type;

    public BackgroundWebviewStateEvent(Type type) {
        this.type = type;
    }
}
