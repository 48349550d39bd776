/*
 * Caches an asset row's icon, title and subtitle views across row recycling.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.widget.ImageView;
import android.widget.TextView;

public class AssetListViewAdapter$ViewHolder {
    ImageView icon;
    TextView title;
    TextView subtitle;

    protected AssetListViewAdapter$ViewHolder() {}
}
