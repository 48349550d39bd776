/*
 * Callback a start-page layout uses to report a tapped bookmark.
 */
package com.ixvafen.passwordbox.ui.startpage;

import com.ixvafen.passwordbox.model.startpage.BookmarkItem;

public interface StartPageViewLayout$StartPageViewLayoutListener {
	public void onBookmarkClicked(BookmarkItem item);
}
