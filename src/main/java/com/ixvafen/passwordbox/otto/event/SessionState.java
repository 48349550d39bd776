package com.ixvafen.passwordbox.otto.event;

/**
 * State of the user's session, posted and produced on the bus by SessionManager: NONE (signed
 * out), ESTABLISHING (a login is under way) and ACTIVE (signed in).
 */
public enum SessionState {
    NONE,
    ESTABLISHING,
    ACTIVE
}
