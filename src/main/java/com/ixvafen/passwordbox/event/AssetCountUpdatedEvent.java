/*
 * Carries an updated asset count in a mutable public field.
 */
package com.ixvafen.passwordbox.event;

public class AssetCountUpdatedEvent {
    public int count;

    public AssetCountUpdatedEvent(int count) {
        this.count = count;
    }
}
