/*
 * Passes the issue date row's new value to item3's issue date as a Date; a value of any other type
 * throws ClassCastException at the cast.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

import java.util.Date;

class DriversLicenseDetailFragment$IssueDateChangeListener implements Row$OnValueChangeListener {
    final DriversLicenseDetailFragment fragment;

    DriversLicenseDetailFragment$IssueDateChangeListener(DriversLicenseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        Date newIssueDate = (Date) newValue;
        fragment.item3.setIssueDate(newIssueDate);
    }
}
