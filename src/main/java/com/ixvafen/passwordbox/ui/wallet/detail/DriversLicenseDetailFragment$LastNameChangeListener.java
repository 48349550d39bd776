/*
 * Puts the last name row's reported text into item3 as a String, unchanged; the row must report a
 * String, or the cast throws.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

class DriversLicenseDetailFragment$LastNameChangeListener implements Row$OnValueChangeListener {
    final DriversLicenseDetailFragment fragment;

    DriversLicenseDetailFragment$LastNameChangeListener(DriversLicenseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newLastName = (String) newValue;
        fragment.item3.setLastName(newLastName);
    }
}
