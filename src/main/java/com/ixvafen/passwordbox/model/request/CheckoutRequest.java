/*
 * Carries checkout data for a pending request, either as one CheckoutItem or, through the
 * deprecated constructor, as a separate credit card and identity.
 */
package com.ixvafen.passwordbox.model.request;

import com.ixvafen.passwordbox.model.wallet.CheckoutItem;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;

public class CheckoutRequest extends PendingRequest {
    private CheckoutItem m_wallet;

    /**
     * Each constructor generates a fresh random key first; this one fills only the CheckoutItem,
     * leaving the deprecated fields null.
     */
    public CheckoutRequest(CheckoutItem wallet) {
        generateKey();
        m_wallet = wallet;
    }

    public CheckoutItem getCheckoutItem() {
        return m_wallet;
    }

    public void setCheckoutItem(CheckoutItem wallet) {
        this.m_wallet = wallet;
    }

    @Deprecated
    private CreditCardItem cc;
    @Deprecated
    private IdentityItem identity;

    @Deprecated
    public CheckoutRequest(CreditCardItem cc, IdentityItem identity) {
        // This constructor leaves the CheckoutItem null, so getCheckoutItem returns null.
        generateKey();
        this.cc = cc;
        this.identity = identity;
    }

    @Deprecated
    public CreditCardItem getCreditCard() {
        return cc;
    }

    @Deprecated
    public void setCreditCard(CreditCardItem cc) {
        this.cc = cc;
    }

    @Deprecated
    public IdentityItem getIdentity() {
        return identity;
    }

    @Deprecated
    public void setIdentity(IdentityItem identity) {
        this.identity = identity;
    }
}
