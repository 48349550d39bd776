/*
 * Values of ServiceProgressIndicatorEvent.state: the start and end of a long service operation.
 */
package com.ixvafen.passwordbox.otto.event;

public enum ServiceProgressIndicatorEvent$State {
    STARTED,
    FINISHED
}
