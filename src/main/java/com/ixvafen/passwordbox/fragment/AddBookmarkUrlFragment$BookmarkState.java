package com.ixvafen.passwordbox.fragment;

/**
 * Constant names are stored in fragment arguments and read back with valueOf.
 */
public enum AddBookmarkUrlFragment$BookmarkState {
        /**
         * State to be in when the fragment adds a new Bookmark
         */
        ADD,
        /**
         * State to be in when the fragment edits an existing Bookmark
         */
        EDIT
    }
