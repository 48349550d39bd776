package com.ixvafen.passwordbox.api.jsbridge;

import com.ixvafen.passwordbox.model.Referral;

import java.util.List;

/**
 * Receives, on the main thread, the referrals (invited friends) of the member.
 */
public interface ReferralBridge$GetReferralsListener {

    void onGetReferrals(List<Referral> referrals);
}
