package com.ixvafen.passwordbox.event;

/**
 * Event used when an asset was created
 * The state can one of those:
 * CreateAssetEvent.State.SUCCESS
 * CreateAssetEvent.State.FAILURE
 */
public class CreateAssetEvent {
    public final State state;

    /**
     * state is stored without a null check, so a null reaches subscribers.
     */
    public CreateAssetEvent(State state) {
        this.state = state;
    }

    public enum State {
        SUCCESS,
        FAILURE
    }
}
