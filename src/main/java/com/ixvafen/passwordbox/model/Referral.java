/*
 * Contact subtype that adds an invitation state; it uses the three-argument Contact constructor,
 * so linkId stays 0.
 */
package com.ixvafen.passwordbox.model;

public class Referral extends Contact {
    private InvitationState invitationState;
    public enum InvitationState {STATE_ACCEPTED, STATE_PENDING, STATE_REGISTERED}

    public Referral(long id, String name, String email, InvitationState invitationState) {
        super(id, name, email);
        this.invitationState = invitationState;
    }

    public InvitationState getInvitationState() {
        return invitationState;
    }
}
