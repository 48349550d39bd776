package com.ixvafen.passwordbox.otto.event;

/**
 * State of the decryption of the member's data.
 */
public class DecryptionEvent {

    public enum State {
        NOT_RUNNING,
        RUNNING,
        COMPLETED
    }

    public final State state;

    public DecryptionEvent(State state) {
        this.state = state;
    }
}
