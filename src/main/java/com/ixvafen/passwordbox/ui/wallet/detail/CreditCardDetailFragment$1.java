package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

/**
 * Copies edits of the title row into the item; the row delivers a String.
 */
class CreditCardDetailFragment$1 implements Row$OnValueChangeListener {
    final CreditCardDetailFragment fragment;

    CreditCardDetailFragment$1(CreditCardDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(final Object newValue) {
        String newTitle = (String) newValue;
        fragment.item2.setTitle(newTitle);
    }
}
