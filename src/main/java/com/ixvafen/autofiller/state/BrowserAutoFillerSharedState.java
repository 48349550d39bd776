package com.ixvafen.autofiller.state;

import com.ixvafen.autofiller.model.AssetMobileUrl;

/**
 * Remembers the asset matched in the browser and a short-lived validated asset id.
 */
public class BrowserAutoFillerSharedState {

    private static final long MAX_VALID_TIME = 1 * 60 * 1000; // cache of a minute for assetMobileUrl

    private AssetMobileUrl detectedAssetMobileUrl = null;
    private long lastValidAssetId = 0;
    private long lastAssetValidationTime = 0;

    public AssetMobileUrl getDetectedAssetMobileUrl() { return detectedAssetMobileUrl; }

    public void setDetectedAssetMobileUrl(AssetMobileUrl detectedAssetMobileUrl) {
        this.detectedAssetMobileUrl = detectedAssetMobileUrl;
    }

    /**
     * Restarts the validity window each time an id is stored.
     */
    public void setLastValidAssetId(long lastValidAssetId) {
        this.lastAssetValidationTime = System.currentTimeMillis();
        this.lastValidAssetId = lastValidAssetId;
    }

    /**
     * 0 means no valid id. For example, an id set at time t is returned up to t+60000 ms and gives
     * 0 after that.
     */
    public long getLastValidAssetId() {
        if ((System.currentTimeMillis() - lastAssetValidationTime) > MAX_VALID_TIME) {
            // above limited time of asset id caching, ignore last validated one
            return 0;
        }
        return lastValidAssetId;
    }

    /**
     * Only the id is cleared. The validation time is left unchanged.
     */
    public void resetLastValidAssetId() {
        this.lastValidAssetId = 0;
    }

}
