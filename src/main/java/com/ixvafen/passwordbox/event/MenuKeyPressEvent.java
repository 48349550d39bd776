package com.ixvafen.passwordbox.event;

/**
 * An event is posted when the user clicks on the menu key.
 */
public class MenuKeyPressEvent {
    /**
     * Carries no data; only its type tells subscribers the key was pressed.
     */
    public MenuKeyPressEvent() {

    }
}
