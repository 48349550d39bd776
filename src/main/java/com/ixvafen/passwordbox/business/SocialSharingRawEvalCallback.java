package com.ixvafen.passwordbox.business;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;

/**
 * Picks the share link from the bridge's answer, which must parse to a JSON object: the short URL
 * if present and non-null, else the long one, else a fixed site address. For example,
 * {"short":null,"long":"L"} sets shareUrl to L.
 */
class SocialSharingRawEvalCallback implements JavascriptBridgeImpl.RawEvalCallback {

    final SocialSharing sharing;

    SocialSharingRawEvalCallback(SocialSharing sharing) {
        this.sharing = sharing;
    }

    @Override
    public void rawExecuteCallback (final String result) {
        JsonObject referral_urls = (JsonObject) new JsonParser().parse(result);
        // A missing key and an explicit JSON null are both treated as absent.
        String shareUrl = (!referral_urls.has("short") || referral_urls.get("short").isJsonNull() ? null : referral_urls.get("short").getAsString());
        String value;
        if (shareUrl != null) {
            this.sharing.shareUrl = shareUrl;
        } else {
            shareUrl = (!referral_urls.has("long") || referral_urls.get("long").isJsonNull() ? null : referral_urls.get("long").getAsString());
            if (shareUrl == null) {
                value = "https://www.vault.example";
            } else {
                value = shareUrl;
            }
            this.sharing.shareUrl = value;
        }
    }
}
