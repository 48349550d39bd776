/*
 * Caches the icon, title and container views of one tab preview row, so getView can skip
 * findViewById on recycled rows.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class WebsiteTabPreviewsAdapter$ViewHolder {
    ImageView icon;
    TextView title;
    View container;

    private WebsiteTabPreviewsAdapter$ViewHolder() {
    }

    WebsiteTabPreviewsAdapter$ViewHolder(byte ignored) {
        this();
    }
}
