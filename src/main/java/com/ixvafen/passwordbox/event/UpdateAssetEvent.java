package com.ixvafen.passwordbox.event;

/**
 * Event used when an asset was updated
 * The state can one of those:
 * UpdateAssetEvent.State.SUCCESS
 * UpdateAssetEvent.State.FAILURE
 */
public class UpdateAssetEvent {
    public final State state;

    /**
     * Same shape as CreateAssetEvent; state is stored without a null check.
     */
    public UpdateAssetEvent(State state) {
        this.state = state;
    }

    public enum State {
        SUCCESS,
        FAILURE
    }
}
