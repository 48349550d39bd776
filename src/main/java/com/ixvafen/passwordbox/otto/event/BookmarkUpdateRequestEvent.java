package com.ixvafen.passwordbox.otto.event;

/**
 * Asks the browser to reload its start-page bookmarks. Carries no data.
 */
public class BookmarkUpdateRequestEvent {
}
