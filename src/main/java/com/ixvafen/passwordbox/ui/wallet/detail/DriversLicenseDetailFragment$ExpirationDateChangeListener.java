/*
 * Stores the expiration date row's new Date on item3 as it changes, so the item holds the row's
 * latest value; the row must report a Date, or the cast fails.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

import java.util.Date;

class DriversLicenseDetailFragment$ExpirationDateChangeListener implements Row$OnValueChangeListener {
    final DriversLicenseDetailFragment fragment;

    DriversLicenseDetailFragment$ExpirationDateChangeListener(DriversLicenseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        Date newExpirationDate = (Date) newValue;
        fragment.item3.setExpirationDate(newExpirationDate);
    }
}
