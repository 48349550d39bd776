package com.ixvafen.passwordbox.event;

/**
 * Event used to show the autosave screen
 */
public class BrowserShowAutoSaveEvent {
    public final String url;
    public final boolean visible;

    /**
     * Both fields are final, so each change of visibility needs a new event.
     */
    public BrowserShowAutoSaveEvent(String url, boolean visible) {
        this.url = url;
        this.visible = visible;
    }
}
