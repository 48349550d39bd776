/*
 * Callbacks by which the bookmark grid asks its host to open, act on or add bookmarks, and reports
 * pending or finished requests.
 */
package com.ixvafen.passwordbox.ui.startpage;

import com.ixvafen.passwordbox.model.startpage.BookmarkItem;

public interface BookmarkGridViewAdapter$BookmarkActionRequestListener {
    void onBookmarkOpened(BookmarkItem item);

    void onItemAction(BookmarkItem item, boolean firstItem);

    void onAddBookmark();

    void onPendingTask(String task);

    void onRequestDone();
}
