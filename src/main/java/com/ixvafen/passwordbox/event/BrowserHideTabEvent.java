package com.ixvafen.passwordbox.event;

/**
 * Event used to hide the current tab
 */
public class BrowserHideTabEvent {
    /**
     * Carries no data; the event type alone is the signal.
     */
    public BrowserHideTabEvent() {
    }
}
