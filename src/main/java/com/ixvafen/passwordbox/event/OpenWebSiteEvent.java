package com.ixvafen.passwordbox.event;

/**
 * An event sent when a web page needs to be opened
 */
public class OpenWebSiteEvent {
    public String url;

    /**
     * url is stored as given, with no validation or normalization.
     */
    public OpenWebSiteEvent(String url) {
        this.url = url;
    }
}
