/*
 * Passed to ReferralBridge when a referral link is resent and holds the fragment that asked;
 * onResendReferralLink receives the success flag and changes nothing on screen.
 */
package com.ixvafen.passwordbox.ui.invitations;

import com.ixvafen.passwordbox.api.jsbridge.ReferralBridge$ResendReferralLinkListener;

class ManageInvitationsFragment$ResendResultListener implements ReferralBridge$ResendReferralLinkListener {
    final ManageInvitationsFragment fragment;

    @Override
    public void onResendReferralLink(boolean success) {}

    ManageInvitationsFragment$ResendResultListener(ManageInvitationsFragment fragment) {
        this.fragment = fragment;
    }
}
