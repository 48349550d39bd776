/*
 * Writes each edit of the title row into item3's title; the row reports a String, and the cast
 * throws ClassCastException for anything else.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

class DriversLicenseDetailFragment$TitleChangeListener implements Row$OnValueChangeListener {
    final DriversLicenseDetailFragment fragment;

    DriversLicenseDetailFragment$TitleChangeListener(DriversLicenseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newTitle = (String) newValue;
        fragment.item3.setTitle(newTitle);
    }
}
