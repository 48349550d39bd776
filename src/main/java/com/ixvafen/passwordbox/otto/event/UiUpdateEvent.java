package com.ixvafen.passwordbox.otto.event;

/**
 * Asks the main screen for a change of its UI: going back home, or telling the user that the
 * master password was changed.
 */
public class UiUpdateEvent {

    public enum UpdateAction {
        GO_HOME,
        DISPLAY_CONFIRM_MASTER_PASSWORD_CHANGED
    }

    public final UpdateAction action;

    public UiUpdateEvent(UpdateAction action) {
        this.action = action;
    }
}
