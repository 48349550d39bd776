/*
 * Keeps item3's note in step with the note row by storing each reported String as soon as it
 * arrives.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

class DriversLicenseDetailFragment$NoteChangeListener implements Row$OnValueChangeListener {
    final DriversLicenseDetailFragment fragment;

    DriversLicenseDetailFragment$NoteChangeListener(DriversLicenseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newNote = (String) newValue;
        fragment.item3.setNote(newNote);
    }
}
