package com.ixvafen.passwordbox.api;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;

/**
 * Operations on the member's saved passwords (assets).
 */
public interface AssetService {

    /**
     * @param secondary true for a background reload that shows no decryption progress
     */
    void getAssets(boolean secondary);

    void refreshAssets();

    void createAsset(AssetWrapper asset);

    void updateAsset(AssetWrapper asset);

    void deleteAsset(AssetWrapper asset);

    /**
     * Decrypts the password of the asset; the result is posted as a PasswordDecryptedEvent.
     */
    void decryptPassword(AssetWrapper asset);
}
