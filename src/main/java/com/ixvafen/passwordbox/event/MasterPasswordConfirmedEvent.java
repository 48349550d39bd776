/*
 * Carries the asset tied to a master password confirmation in a mutable public field.
 */
package com.ixvafen.passwordbox.event;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;

import java.io.Serializable;

public class MasterPasswordConfirmedEvent implements Serializable {

    public AssetWrapper asset;

    public MasterPasswordConfirmedEvent(AssetWrapper asset) {
        this.asset = asset;
    }
}
