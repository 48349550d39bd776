package com.ixvafen.passwordbox.ui.startpage;

import android.widget.TextView;

/**
 * Holder for the section header views.
 */
class BookmarkAssetAdapter$HeaderViewHolder {
    /**
     * Found once at inflation, then reused through the view's tag.
     */
    TextView headerText;
}
