/*
 * Writes the first name row's new text into item3 immediately; item3 is the same object as the
 * base fragment's item, so the edit shows there as well.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

class DriversLicenseDetailFragment$FirstNameChangeListener implements Row$OnValueChangeListener {
    final DriversLicenseDetailFragment fragment;

    DriversLicenseDetailFragment$FirstNameChangeListener(DriversLicenseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newName = (String) newValue;
        fragment.item3.setFirstName(newName);
    }
}
