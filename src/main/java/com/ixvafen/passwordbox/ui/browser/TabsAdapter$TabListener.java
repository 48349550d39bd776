/*
 * Callback through which TabsAdapter passes on a bookmark chosen on a start page.
 */
package com.ixvafen.passwordbox.ui.browser;

import com.ixvafen.passwordbox.model.startpage.BookmarkItem;

public interface TabsAdapter$TabListener {
        void onBookmarkSelected(BookmarkItem item);
}
