/*
 * Receives from ReferralAdapter rows the link id of the referral to resend.
 */
package com.ixvafen.passwordbox.ui.invitations;

public interface ReferralAdapter$OnResendClickListener {
    void onResendClick(int linkId);
}
