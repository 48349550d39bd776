package com.ixvafen.passwordbox.event;

/**
 * Event used to inject javascript in the specified tab
 */
public class BrowserInjectJavascriptEvent {
    public int tabId; //recipient of the event
    public String script; //script to inject

    /**
     * Neither argument is checked, so a null script is stored as given.
     */
    public BrowserInjectJavascriptEvent(int tabId, String script) {
        this.tabId = tabId;
        this.script = script;
    }
}
