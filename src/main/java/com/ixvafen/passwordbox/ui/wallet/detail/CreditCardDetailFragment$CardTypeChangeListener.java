/*
 * Turns the string key reported by the category row back into a card type through findByStrValue
 * and stores its int form on the fragment's item. The keys are the strValue strings that the
 * fragment puts into that row's options.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;

class CreditCardDetailFragment$CardTypeChangeListener implements Row$OnValueChangeListener {
    final CreditCardDetailFragment fragment;

    CreditCardDetailFragment$CardTypeChangeListener(CreditCardDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(Object newValue) {
        String newType = (String) newValue;
        fragment.item2.setCreditCardType(CreditCardItem.CreditCardType.findByStrValue(newType).intValue());
    }
}
