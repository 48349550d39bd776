/*
 * Credit-card card for the wallet list, holding only the view_wallet_item_credit_card layout.
 * Every constructor inflates it, so creating the card in XML or in code gives the same children.
 */
package com.ixvafen.passwordbox.ui.wallet.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixvafen.passwordbox.R;

public class CreditCardListItem extends RelativeLayout {
    public CreditCardListItem(Context context) {
        super(context);
        this.inflateLayout(context);
    }

    public CreditCardListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout(context);
    }

    public CreditCardListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // View.inflate with this view as the root adds the layout's views as children of this
        // RelativeLayout.
        this.inflate(context, R.layout.view_wallet_item_credit_card, this);
    }

}
