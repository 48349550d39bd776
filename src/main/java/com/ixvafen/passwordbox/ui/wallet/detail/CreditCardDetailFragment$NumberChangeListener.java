/*
 * Stores the card number row's reported text on item2 as a String, exactly as given; the row must
 * report a String, or the cast throws.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

class CreditCardDetailFragment$NumberChangeListener implements Row$OnValueChangeListener {
    final CreditCardDetailFragment fragment;

    CreditCardDetailFragment$NumberChangeListener(CreditCardDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newNumber = (String) newValue;
        fragment.item2.setNumber(newNumber);
    }
}
