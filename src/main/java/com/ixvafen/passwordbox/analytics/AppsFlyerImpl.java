package com.ixvafen.passwordbox.analytics;

import android.content.Context;

import org.json.JSONObject;

/**
 * The install attribution of AppsFlyer, for the cohort of a new member.
 */
public final class AppsFlyerImpl {

    private AppsFlyerImpl() {
    }

    /**
     * The referral properties of this install, one entry per attribution field. The AppsFlyer SDK
     * in this build is a stand-in that receives no attribution, so the object is empty.
     */
    public static JSONObject getReferralObject(Context context) {
        return new JSONObject();
    }
}
