/*
 * A position and view queued for dismissal. TreeSet treats a compareTo result of zero as a
 * duplicate, so a second entry with the same position is not added.
 */
package com.ixvafen.passwordbox.ui;

import android.view.View;

class SwipeDismissListViewTouchListener$PendingDismissData implements Comparable {
    final SwipeDismissListViewTouchListener owner;
    public int position;
    public View view;

    /**
     * Compares the other's position minus this one; for this 3 and other 7 the result is 4, so 7
     * sorts first.
     */
    @Override
    public int compareTo(Object other) {
        // Sort by descending position
        return ((SwipeDismissListViewTouchListener$PendingDismissData) other).position - position;
    }


    public SwipeDismissListViewTouchListener$PendingDismissData(SwipeDismissListViewTouchListener swipeDismissListViewTouchListener, int position, View view) {
        owner = swipeDismissListViewTouchListener;
        this.position = position;
        this.view = view;
    }
}
