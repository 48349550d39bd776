/*
 * Stores the license number row's reported text on item3 as given, with no format check here; a
 * value that is not a String throws at the cast.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

class DriversLicenseDetailFragment$NumberChangeListener implements Row$OnValueChangeListener {
    final DriversLicenseDetailFragment fragment;

    DriversLicenseDetailFragment$NumberChangeListener(DriversLicenseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newNumber = (String) newValue;
        fragment.item3.setNumber(newNumber);
    }
}
