/*
 * Click handler for one row's resend button, bound to that row's referral. On click it passes the
 * referral's link id to the adapter's listener, or does nothing while no listener is set.
 */
package com.ixvafen.passwordbox.ui.invitations;

import android.view.View;

import com.ixvafen.passwordbox.model.Referral;

class ReferralAdapter$ResendButtonClickListener implements View.OnClickListener {
    final ReferralAdapter adapter;
    final Referral referral;

    ReferralAdapter$ResendButtonClickListener(ReferralAdapter adapter, Referral referral) {
        this.adapter = adapter;
        this.referral = referral;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onResendClick(referral.getLinkId());
        }
    }
}
