/*
 * States a start-page layout can be in, UNKNOWN included.
 */
package com.ixvafen.passwordbox.ui.startpage;

public enum StartPageViewLayout$EditionMode {
	EMPTY_BOOKMARKS,
	BOOKMARK_VIEW,
	BOOKMARK_EDITION,
	UNKNOWN
}
