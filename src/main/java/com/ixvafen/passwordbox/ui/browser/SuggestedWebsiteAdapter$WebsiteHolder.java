/*
 * Caches a suggested website cell's name, logo and initials views for recycling.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SuggestedWebsiteAdapter$WebsiteHolder {

    TextView nameView;
    ImageView logoView;
    ImageView initialsView;

    LinearLayout initialsContainer;
}
