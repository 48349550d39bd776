package com.ixvafen.passwordbox.otto.event;

/**
 * Asks the session to log out. The source tells who asked.
 */
public class LogoutEvent {

    public enum Source {
        SESSION
    }

    public final Source source;

    public LogoutEvent(Source source) {
        this.source = source;
    }
}
