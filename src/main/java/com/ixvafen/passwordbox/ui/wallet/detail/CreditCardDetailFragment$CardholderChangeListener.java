/*
 * Writes the cardholder row's new text straight into the fragment's item2; a value that is not a
 * String fails the cast with ClassCastException, while null passes through.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

class CreditCardDetailFragment$CardholderChangeListener implements Row$OnValueChangeListener {
    final CreditCardDetailFragment fragment;

    CreditCardDetailFragment$CardholderChangeListener(CreditCardDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newCardholer = (String) newValue;
        fragment.item2.setCardholder(newCardholer);
    }
}
