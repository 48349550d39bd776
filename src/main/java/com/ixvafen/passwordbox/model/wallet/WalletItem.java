package com.ixvafen.passwordbox.model.wallet;

import android.content.Context;

import com.ixvafen.passwordbox.model.SecuredItem;

import java.text.DateFormat;
import java.util.Date;

/**
 * Base of the wallet item types: a title and a color. The color is stored without '#' and read
 * back with a leading '#', so it can be given to Color.parseColor as is.
 */
public abstract class WalletItem extends SecuredItem implements ColorAccessor {

    private String title;
    private String hexColor;

    /** Used by Gson. */
    protected WalletItem() {
    }

    /**
     * A new item starts with an empty title and the type's default color.
     */
    public WalletItem(Context context) {
        this.title = "";
        this.hexColor = getDefaultHex();
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The stored color with a leading '#'; the default color when none is stored.
     */
    @Override
    public String getHexColor() {
        return "#" + (this.hexColor != null ? this.hexColor : getDefaultHex());
    }

    /**
     * Accepts the color with or without '#'; null restores the default color.
     */
    @Override
    public void setHexColor(String hexColor) {
        if (hexColor == null) {
            this.hexColor = getDefaultHex();
        } else {
            this.hexColor = hexColor.startsWith("#") ? hexColor.substring(1) : hexColor;
        }
    }

    @Override
    public String[] availableColors() {
        return LIGHT_COLORS;
    }

    @Override
    public String getDefaultHex() {
        return availableColors()[0];
    }

    /**
     * The date in the default locale's short form, or null for a null date.
     */
    public String getFormattedDate(Date date) {
        if (date == null) {
            return null;
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    @Override
    public String getSearchTitle() {
        return getTitle();
    }

    /**
     * The non-empty parts joined by single spaces; "" when all are empty.
     */
    static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.trim().length() > 0) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    /**
     * "streetNumber street, city zipCode", leaving out the empty parts.
     */
    static String formatAddress(String streetNumber, String street, String city, String zipCode) {
        String streetLine = join(streetNumber, street);
        String cityLine = join(city, zipCode);
        if (streetLine.length() > 0 && cityLine.length() > 0) {
            return streetLine + ", " + cityLine;
        }
        return streetLine + cityLine;
    }
}
