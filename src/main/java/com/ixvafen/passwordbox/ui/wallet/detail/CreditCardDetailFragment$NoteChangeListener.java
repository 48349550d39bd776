/*
 * Moves the note row's new text into item2 on each change, so the item holds the last value the
 * row reported; a value that is not a String throws.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

class CreditCardDetailFragment$NoteChangeListener implements Row$OnValueChangeListener {
    final CreditCardDetailFragment fragment;

    CreditCardDetailFragment$NoteChangeListener(CreditCardDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newNote = (String) newValue;
        fragment.item2.setNote(newNote);
    }
}
