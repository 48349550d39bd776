package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

/**
 * Copies edits of the cardholder row into the item; the row delivers a String.
 */
class CreditCardDetailFragment$3 implements Row$OnValueChangeListener {
    final CreditCardDetailFragment fragment;

    CreditCardDetailFragment$3(CreditCardDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newCardholer = (String) newValue;
        fragment.item2.setCardholder(newCardholer);
    }
}
