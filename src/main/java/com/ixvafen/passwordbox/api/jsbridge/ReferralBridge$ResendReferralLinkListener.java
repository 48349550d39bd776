package com.ixvafen.passwordbox.api.jsbridge;

/**
 * Receives, on the main thread, whether a referral link was sent again.
 */
public interface ReferralBridge$ResendReferralLinkListener {

    void onResendReferralLink(boolean success);
}
