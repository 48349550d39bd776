/*
 * Pending request wrapping the asset for a login; a fresh random key is generated when it is
 * built.
 */
package com.ixvafen.passwordbox.model.request;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;

public class LoginRequest extends PendingRequest {
    private static final String TAG = "PBOXWS";
    private AssetWrapper assetWrapper;

    public LoginRequest(AssetWrapper assetWrapper) {
        generateKey();
        this.assetWrapper = assetWrapper;
    }

    public AssetWrapper getAsset() {
        return assetWrapper;
    }
}
