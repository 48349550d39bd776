/*
 * Carries the browser tab id and the asset tied to a master password confirmation, both mutable
 * public fields.
 */
package com.ixvafen.passwordbox.event;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;

import java.io.Serializable;

public class MasterPasswordConfirmedForBrowserEvent implements Serializable {

    public int tabId;
    public AssetWrapper asset;

    public MasterPasswordConfirmedForBrowserEvent(int tabId, AssetWrapper asset) {
        this.tabId = tabId;
        this.asset = asset;
    }
}
