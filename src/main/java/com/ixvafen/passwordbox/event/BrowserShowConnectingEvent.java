/*
 * Event that holds no data; only its type carries meaning.
 */
package com.ixvafen.passwordbox.event;

public class BrowserShowConnectingEvent {
    public BrowserShowConnectingEvent() {
    }
}
