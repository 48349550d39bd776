/*
 * Adds a paging flag to the pager. While pagingEnabled is false, touches are neither handled nor
 * intercepted, and horizontal scrolling is reported as impossible, so the user cannot swipe
 * between pages.
 */
package com.ixvafen.passwordbox.ui.tour;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixvafen.passwordbox.ui.ViewPager;

public class TourViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public TourViewPager(Context context) {
        super(context);
    }

    public TourViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits: with paging off, super is never called, so the pager sees no
        // touch at all.
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean canScrollHorizontally(int directions) {
        return this.pagingEnabled && super.canScrollHorizontally(directions);
    }
}
