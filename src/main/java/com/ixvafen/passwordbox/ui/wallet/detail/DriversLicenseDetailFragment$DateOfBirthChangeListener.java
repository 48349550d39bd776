/*
 * Copies the birth date row's reported Date onto the fragment's item3 on each change; a value that
 * is not a Date throws ClassCastException, while null is stored as is.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

import java.util.Date;

class DriversLicenseDetailFragment$DateOfBirthChangeListener implements Row$OnValueChangeListener {
    final DriversLicenseDetailFragment fragment;

    DriversLicenseDetailFragment$DateOfBirthChangeListener(DriversLicenseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        Date newDateOfBirth = (Date) newValue;
        fragment.item3.setDateOfBirth(newDateOfBirth);
    }
}
