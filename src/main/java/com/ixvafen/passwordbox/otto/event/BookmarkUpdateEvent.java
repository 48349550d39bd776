package com.ixvafen.passwordbox.otto.event;

/**
 * Posted once a start-page bookmark was saved: UPDATED for an edited one, CREATED for a new one.
 */
public class BookmarkUpdateEvent {
    public final BookmarkUpdateEvent$State state;

    public BookmarkUpdateEvent(BookmarkUpdateEvent$State state) {
        this.state = state;
    }
}
