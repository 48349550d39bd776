package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

/**
 * Copies edits of the title row into the item; the row delivers a String.
 */
class DriversLicenseDetailFragment$1 implements Row$OnValueChangeListener {
    final DriversLicenseDetailFragment fragment;

    DriversLicenseDetailFragment$1(DriversLicenseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newTitle = (String) newValue;
        fragment.item3.setTitle(newTitle);
    }
}
