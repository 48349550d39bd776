/*
 * Outcomes of a bookmark edit: added, removed, or canceled without change.
 */
package com.ixvafen.passwordbox.ui.startpage;

public enum BookmarkAssetAdapter$EditionState {
    ADDED,
    REMOVED,
    CANCELED
}
