package com.ixvafen.passwordbox.otto.event;

/**
 * Start and end of a long service operation, so the screens can show and hide its progress.
 */
public class ServiceProgressIndicatorEvent {
    public final ServiceProgressIndicatorEvent$State state;
    public final ServiceProgressIndicatorEvent$Type type;

    public ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State state, ServiceProgressIndicatorEvent$Type type) {
        this.state = state;
        this.type = type;
    }
}
