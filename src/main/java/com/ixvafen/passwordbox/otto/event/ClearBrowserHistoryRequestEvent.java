package com.ixvafen.passwordbox.otto.event;

/**
 * Asks the browser to clear the history of every tab. Carries no data.
 */
public class ClearBrowserHistoryRequestEvent {
}
