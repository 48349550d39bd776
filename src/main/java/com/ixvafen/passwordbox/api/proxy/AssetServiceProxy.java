package com.ixvafen.passwordbox.api.proxy;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.api.jsbridge.AssetBridge;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * AssetService of the app. The assets are served by the bridge, which also keeps the local copy
 * up to date; there is no separate offline implementation.
 */
@Singleton
public class AssetServiceProxy implements AssetService {

    public final AssetBridge assetService;

    @Inject
    public AssetServiceProxy(AssetBridge assetService) {
        this.assetService = assetService;
    }

    @Override
    public void getAssets(boolean secondary) {
        assetService.getAssets(secondary);
    }

    @Override
    public void refreshAssets() {
        assetService.refreshAssets();
    }

    @Override
    public void createAsset(AssetWrapper asset) {
        assetService.createAsset(asset);
    }

    @Override
    public void updateAsset(AssetWrapper asset) {
        assetService.updateAsset(asset);
    }

    @Override
    public void deleteAsset(AssetWrapper asset) {
        assetService.deleteAsset(asset);
    }

    @Override
    public void decryptPassword(AssetWrapper asset) {
        assetService.decryptPassword(asset);
    }
}
