package com.ixvafen.passwordbox.otto.event;

/**
 * Posted when a kind of content (the assets or the secured items) was loaded, or failed to load.
 */
public class DataLoadedEvent {

    public enum State {
        SUCCEEDED,
        FAILED
    }

    public enum Type {
        ASSET,
        SECURED_ITEM
    }

    public final State state;
    public final Type type;

    public DataLoadedEvent(State state, Type type) {
        this.state = state;
        this.type = type;
    }
}
