package com.ixvafen.passwordbox.otto.event;

/**
 * Result of a 1-Tap catalogue update: NO_ATTEMPT when nothing was due, TOO_SOON when the last
 * update is too recent, SUCCEED or FAIL otherwise.
 */
public class OTASynCompleteEvent {

    public enum Result {
        NO_ATTEMPT,
        TOO_SOON,
        SUCCEED,
        FAIL
    }

    public final Result result;

    public OTASynCompleteEvent(Result result) {
        this.result = result;
    }
}
