/*
 * Caches the logo, title, subtitle and bookmark icon views of one asset row for reuse.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.widget.ImageView;
import android.widget.TextView;

public class BookmarkAssetAdapter$BookmarkViewHolder {
    ImageView logo;
    TextView title, subtitle;
    ImageView bookmarkIcon;

    protected BookmarkAssetAdapter$BookmarkViewHolder() {
    }
}
