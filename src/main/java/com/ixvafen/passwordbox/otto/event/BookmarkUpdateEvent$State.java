/*
 * Values of BookmarkUpdateEvent.state: an edited bookmark (UPDATED) or a new one (CREATED).
 */
package com.ixvafen.passwordbox.otto.event;

public enum BookmarkUpdateEvent$State {
    UPDATED,
    CREATED
}
