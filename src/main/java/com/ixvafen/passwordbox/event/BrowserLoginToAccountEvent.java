/*
 * Carries the account asset for a browser login in a final field.
 */
package com.ixvafen.passwordbox.event;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;

public class BrowserLoginToAccountEvent {
    public final AssetWrapper asset;

    public BrowserLoginToAccountEvent(AssetWrapper asset) {
        this.asset = asset;
    }
}
