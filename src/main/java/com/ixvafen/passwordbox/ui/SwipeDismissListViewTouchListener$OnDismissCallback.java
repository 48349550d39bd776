package com.ixvafen.passwordbox.ui;

/**
 * The callback interface used by {@link SwipeDismissListViewTouchListener} to inform its client about a successful
 * dismissal of one or more list item positions.
 */
public interface SwipeDismissListViewTouchListener$OnDismissCallback {
    /**
     * Called when the user has indicated they she would like to dismiss one or more list item positions.
     *
     * @param reverseSortedPositions An array of positions to dismiss, sorted in descending order for convenience.
     */
    void onDismiss(int[] reverseSortedPositions);
}
