package com.ixvafen.passwordbox.event;

/**
 * Event used when the secured items were updated.
 */
public class SecuredItemsUpdatedEvent {
    /**
     * Carries no data; subscribers must fetch the updated items themselves.
     */
    public SecuredItemsUpdatedEvent() {
    }
}
