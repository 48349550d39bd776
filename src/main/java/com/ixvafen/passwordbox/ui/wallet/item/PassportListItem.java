/*
 * Passport card for the wallet list. Every constructor inflates the passport layout and gets a
 * CountryProvider through getInstance. bindItem then tints the card background with the item's hex
 * color and shows the name of the country that matches the item's country code. A blank code, or a
 * code with no matching country, leaves the name empty.
 */
package com.ixvafen.passwordbox.ui.wallet.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.wallet.Country;
import com.ixvafen.passwordbox.model.wallet.PassportItem;
import com.ixvafen.passwordbox.tools.CountryProvider;
import com.ixvafen.passwordbox.tools.PBLog;

public class PassportListItem extends RelativeLayout {
    private static final String TAG = PassportListItem.class.getSimpleName();
    protected CountryProvider countryProvider;

    public PassportListItem(Context context) {
        super(context);
        this.inflateLayout(context);
        this.countryProvider = CountryProvider.getInstance(context);
    }

    public PassportListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout(context);
        this.countryProvider = CountryProvider.getInstance(context);
    }

    public PassportListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflateLayout(context);
        this.countryProvider = CountryProvider.getInstance(context);
    }

    private void inflateLayout(Context context) {
        this.inflate(context, R.layout.view_wallet_item_passport, this);
    }

    public final void bindItem(PassportItem item) {
        try {
            View passportCard = this.findViewById(R.id.layout_wallet_detail_item_passport_card);
            // mutate gives this card its own drawable state, so the color filter does not tint
            // other views that load the same resource. SRC_ATOP paints the color only where the
            // drawable is opaque; for example, "#FF0000" turns the card's shape red.
            Drawable background = passportCard.getBackground().mutate();
            background.setColorFilter(Color.parseColor(item.getHexColor()), PorterDuff.Mode.SRC_ATOP);
            passportCard.setBackgroundDrawable(background);
            String countryName = "";
            if (!TextUtils.isEmpty(item.getCountry())) {
                Country country = this.countryProvider.findCountry(item.getCountry());
                if (country != null) {
                    countryName = country.getName();
                }
            }

            TextView countryTextView = (TextView) passportCard.findViewById(R.id.layout_wallet_detail_item_passport_country);
            countryTextView.setText(countryName);
        } catch (Exception e) {
            String tag = TAG;
            PBLog.logError();
        }

    }
}
