package com.ixvafen.passwordbox.event;

/**
 * Event used when an asset was deleted.
 */
public class DeleteAssetEvent {
    /**
     * Carries no data about which asset was deleted.
     */
    public DeleteAssetEvent() {
    }
}
