package com.ixvafen.passwordbox.otto.event;

/**
 * Tells whether the member's rewards were fetched again.
 */
public class RewardUpdatedEvent {

    public enum Result {
        SUCCEED,
        FAIL
    }

    public final Result result;

    public RewardUpdatedEvent(Result result) {
        this.result = result;
    }
}
