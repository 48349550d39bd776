/*
 * Callbacks through which the switch view reports page changes, refreshed suggestions and opened
 * bookmarks or addresses.
 */
package com.ixvafen.passwordbox.ui.startpage;

import com.ixvafen.passwordbox.model.startpage.BookmarkItem;

public interface StartPageSwitchView$StartPageSwitchViewListener {

    void onPageChanged(int currentPage);

    void onSuggestionsUpdated();

    void onBookmarkOpened(BookmarkItem item);

    void onUrlOpened(String url);

}
