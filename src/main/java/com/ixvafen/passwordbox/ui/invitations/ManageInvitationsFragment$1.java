package com.ixvafen.passwordbox.ui.invitations;

import com.ixvafen.passwordbox.api.jsbridge.ReferralBridge$ResendReferralLinkListener;

/**
 * Listener passed to resendReferralLink from onResendClick. It holds the fragment that created it.
 */
class ManageInvitationsFragment$1 implements ReferralBridge$ResendReferralLinkListener {
    final ManageInvitationsFragment fragment;

    @Override
    public void onResendReferralLink(boolean success) {}

    ManageInvitationsFragment$1(ManageInvitationsFragment fragment) {
        this.fragment = fragment;
    }
}
