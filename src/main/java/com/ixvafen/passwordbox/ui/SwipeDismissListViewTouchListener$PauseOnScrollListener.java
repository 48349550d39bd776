/*
 * Mirrors the list's scroll state into touchScrolling, which is true only during
 * SCROLL_STATE_TOUCH_SCROLL and false for idle and fling. onTouch ignores down and move events
 * while it is set.
 */
package com.ixvafen.passwordbox.ui;

import android.widget.AbsListView;

public class SwipeDismissListViewTouchListener$PauseOnScrollListener implements AbsListView.OnScrollListener {
    final SwipeDismissListViewTouchListener listener;

    public SwipeDismissListViewTouchListener$PauseOnScrollListener(SwipeDismissListViewTouchListener dismissListViewTouchListener) {
        listener = dismissListViewTouchListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView,
                                     int scrollState) {
        listener.touchScrolling = scrollState == SCROLL_STATE_TOUCH_SCROLL;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }
}
