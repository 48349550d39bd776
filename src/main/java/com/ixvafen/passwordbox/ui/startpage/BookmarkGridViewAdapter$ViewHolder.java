/*
 * Caches the child views of one grid cell; getView stores it in the cell's tag.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

class BookmarkGridViewAdapter$ViewHolder {
    FrameLayout container;
    ImageView overlay;
    ImageView logo;
    ImageView badge;
    ImageView deleteButton;
    TextView title;
    ImageView editIcon;
}
