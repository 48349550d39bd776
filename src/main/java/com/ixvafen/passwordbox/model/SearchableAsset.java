/*
 * Search entries supply a title, plus a subtitle and icon needing a Context.
 */
package com.ixvafen.passwordbox.model;

import android.content.Context;

public interface SearchableAsset {
    String getSearchTitle();
    String getSearchSubtitle(Context c);
    int getSearchIcon(Context c);
}
