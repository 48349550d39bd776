/*
 * Copies the date reported by the month-and-year expiry row into item2's expiry date; the row must
 * report a Date, or the cast throws ClassCastException.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

import java.util.Date;

class CreditCardDetailFragment$ExpiryDateChangeListener implements Row$OnValueChangeListener {
    final CreditCardDetailFragment fragment;

    CreditCardDetailFragment$ExpiryDateChangeListener(CreditCardDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        Date newDate = (Date) newValue;
        fragment.item2.setExpiryDate(newDate);
    }
}
