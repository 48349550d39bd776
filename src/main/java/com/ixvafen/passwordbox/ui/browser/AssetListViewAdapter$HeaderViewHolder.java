/*
 * Holds the header row's label so recycled sticky header views skip the lookup.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.widget.TextView;

class AssetListViewAdapter$HeaderViewHolder {
    TextView label;
}
