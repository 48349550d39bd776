/*
 * Lays adapter pages side by side, each at its position times the page width, and pages by
 * changing the pager's own horizontal scroll. populate keeps the instantiated pages in items
 * around currentItem, and onMeasure and onLayout size and place them. A drag moves the scroll
 * directly, and release picks a target page through determineTargetPage. The Scroller then
 * animates to that page, stepped by the scrollStep runnable every FRAME_DELAY. scrollState,
 * currentItem and firstLayout are shared by touch handling, layout and animation, and before the
 * first layout a page change is only recorded.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Horizontal pager over a PagerAdapter: one page per screen width, the current page and its two
 * neighbours are kept instantiated. Pages are changed by setCurrentItem or by dragging or flinging
 * with a finger; mOnPageChangeListener is told of scrolling and of the selected page.
 * The adapter is first populated when the pager is measured, so it may be set while the layout is
 * being inflated.
 */
public class ViewPager extends ViewGroup {

    /**
     * These values are passed to onPageScrollStateChanged and kept in scrollState.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private static final int MAX_SETTLE_DURATION = 600; // ms
    /**
     * Converted to pixels in the constructor: at density 2.0 a fling must travel more than 50 px.
     */
    private static final int MIN_FLING_DISTANCE = 25; // dp
    /**
     * Delay between scrollStep frames, about 62 steps per second.
     */
    private static final int FRAME_DELAY = 16; // ms

    /**
     * Set through setAdapter, which also registers the data observer and tears down the old
     * adapter's pages.
     */
    public PagerAdapter mAdapter;
    public ViewPager$OnPageChangeListener mOnPageChangeListener;
    /**
     * Kept within [0, count - 1] by setCurrentItemInternal and dataSetChanged whenever the adapter
     * has pages.
     */
    public int currentItem;

    /**
     * Pages currently instantiated by the adapter, in no set order; after populate only current-1
     * to current+1 remain.
     */
    private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private final int flingDistance;
    private DataSetObserver observer;
    private VelocityTracker velocityTracker;
    /**
     * Cleared at the end of onLayout; until then setCurrentItemInternal only records the item and
     * populate is left to onMeasure.
     */
    private boolean firstLayout = true;
    private boolean isBeingDragged;
    /**
     * Set when the gesture belongs to a child or is mostly vertical, so later moves of the same
     * gesture are not intercepted; endDrag clears it.
     */
    private boolean isUnableToDrag;
    private float lastMotionX;
    private float initialMotionX;
    private float initialMotionY;
    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * One animation frame: moves to the scroller's current x and reports it, then reposts itself
     * until the scroller finishes, when completeScroll returns the state to idle.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                pageScrolled(scroller.getCurrX());
            }
            if (scroller.isFinished()) {
                completeScroll();
            } else {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    /**
     * Pairs the object the adapter returned from instantiateItem with its page index; onLayout
     * uses the index to place the page.
     */
    static class ItemInfo {
        Object object;
        int position;
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging slop, rather than the ordinary touch slop, decides when a horizontal move
        // becomes a drag.
        touchSlop = configuration.getScaledPagingTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (MIN_FLING_DISTANCE * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The pages of the previous adapter are destroyed and the pager goes back to page 0.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.dataSetObservable.unregisterObserver(observer);
            for (ItemInfo ii : items) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate();
            items.clear();
            // Any running settle is stopped before the scroll is reset, so no pending frame
            // scrolls toward a page of the old adapter.
            removeCallbacks(scrollStep);
            scroller.abortAnimation();
            currentItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (adapter != null) {
            // One observer is made once and reused for every adapter this pager is given.
            if (observer == null) {
                observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        dataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        dataSetChanged();
                    }
                };
            }
            adapter.dataSetObservable.registerObserver(observer);
            // Before the first layout, population is left to onMeasure.
            if (firstLayout) {
                requestLayout();
            } else {
                populate();
                requestLayout();
            }
        }
    }

    /**
     * Shows the page at item (kept within the adapter's pages), scrolling smoothly once the pager
     * has been laid out.
     */
    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !firstLayout, false, 0);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        // With no pages, currentItem is left unchanged.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // Clamps out-of-range requests: with 5 pages, 7 becomes 4 and -2 becomes 0.
        if (item < 0) {
            item = 0;
        } else if (item >= mAdapter.getCount()) {
            item = mAdapter.getCount() - 1;
        }
        boolean dispatchSelected = currentItem != item;
        // always forces the scroll even when the page is unchanged; a drag release uses it to
        // settle back onto the same page.
        if (!always && !dispatchSelected && !firstLayout) {
            return;
        }
        currentItem = item;
        // onLayout later scrolls straight to currentItem * width, so no animation is started here.
        if (firstLayout) {
            // The pages are made and placed at the first layout.
            if (dispatchSelected && mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(item);
            }
            requestLayout();
            return;
        }
        // The target page is populated before scrolling so that it exists once the new layout
        // places it.
        populate();
        requestLayout();
        scrollToItem(item, smoothScroll, velocity);
        if (dispatchSelected && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    /**
     * Example: the count drops from 5 to 3 with currentItem 4; pages 3 and 4 are destroyed and the
     * pager jumps without animation to page 2.
     */
    private void dataSetChanged() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position >= count) {
                mAdapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        // With a count of 0 this gives 0; setCurrentItemInternal then returns early, and when
        // currentItem is already 0 populate destroys every page.
        int item = Math.max(0, Math.min(currentItem, count - 1));
        if (item != currentItem) {
            setCurrentItemInternal(item, false, true, 0);
        } else {
            populate();
            requestLayout();
        }
    }

    /**
     * Makes the pages next to the current one and destroys those further away.
     */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        // Window of at most three pages: current 0 of 5 gives 0..1, current 4 gives 3..4, and a
        // single page gives 0..0.
        int start = Math.max(0, currentItem - 1);
        int end = Math.min(count - 1, currentItem + 1);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                mAdapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.object = mAdapter.instantiateItem(this, position);
                items.add(ii);
            }
        }
        ItemInfo current = infoForPosition(currentItem);
        // null is passed when no page exists at currentItem, which happens when the adapter is
        // empty.
        mAdapter.setPrimaryItem(current != null ? current.object : null);
        mAdapter.finishUpdate();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Children that no ItemInfo claims through isViewFromObject are measured but never laid out.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private int getPageWidth() {
        // Zero before the first measure, which is why callers guard divisions with Math.max(1,
        // ...) or a width check.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager takes the size its parent offers and ignores the size of its pages.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // This is where pages are first made when the adapter was set before the first layout.
        populate();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getPageWidth(), MeasureSpec.EXACTLY);
        // Every page is measured at exactly the inner size of the pager.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = child.getVisibility() != GONE ? infoForChild(child) : null;
            if (ii != null) {
                // Example: page width 1000 and no padding put page 2 at left 2000, and a scrollX
                // of 2000 brings it into view.
                int left = getPaddingLeft() + ii.position * width;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        // Skipped while dragging or settling so a layout pass does not make the page jump under
        // the finger or the animation.
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollTo(currentItem * width, 0);
        }
        firstLayout = false;
    }

    private void scrollToItem(int item, boolean smoothScroll, int velocity) {
        int destX = item * getPageWidth();
        if (smoothScroll) {
            smoothScrollTo(destX, velocity);
        } else {
            // Instant jump: cancels pending frames, reports the final position and returns to
            // idle.
            removeCallbacks(scrollStep);
            scroller.abortAnimation();
            scrollTo(destX, 0);
            pageScrolled(destX);
            completeScroll();
        }
    }

    private void smoothScrollTo(int x, int velocity) {
        int sx = getScrollX();
        int dx = x - sx;
        // Already in place, so the state goes straight to idle without settling.
        if (dx == 0) {
            completeScroll();
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        int width = Math.max(1, getPageWidth());
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // Example: 500 px at 2000 px/s takes 250 ms, times 4 is 1000 ms, capped to 600.
            duration = 4 * Math.round(1000 * Math.abs(dx / (float) velocity));
        } else {
            // Without velocity the time grows with distance: half a page of 1000 px takes 150 ms
            // and a full page 200 ms.
            duration = (int) ((Math.abs(dx) / (float) width + 1) * 100);
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);
        removeCallbacks(scrollStep);
        scroller.startScroll(sx, 0, dx, 0, duration);
        // The first frame runs after one delay; later frames are posted by scrollStep itself.
        postDelayed(scrollStep, FRAME_DELAY);
    }

    private void completeScroll() {
        removeCallbacks(scrollStep);
        // When called before the animation ends, the scroll snaps to the scroller's final x so the
        // pager never stops between pages.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollTo(scroller.getFinalX(), 0);
            pageScrolled(scroller.getFinalX());
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void pageScrolled(int xpos) {
        int width = getPageWidth();
        if (width <= 0 || mOnPageChangeListener == null) {
            return;
        }
        // Example: xpos 2500 with width 1000 gives position 2, offsetPixels 500 and offset 0.5.
        int position = xpos / width;
        int offsetPixels = xpos - position * width;
        mOnPageChangeListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
    }

    private void setScrollState(int newState) {
        // Listeners hear each state only once per change.
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(newState);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mAdapter == null) {
            return false;
        }
        int scrollX = getScrollX();
        if (direction < 0) {
            return scrollX > 0;
        }
        // The right limit is the left edge of the last page; with one page the pager cannot scroll
        // right.
        return scrollX < (mAdapter.getCount() - 1) * getPageWidth();
    }

    /**
     * Whether a child under the point can itself scroll by dx, in which case the gesture is left
     * to it (a web page in a browser tab, for instance).
     */
    private boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            // Children are tested from the last one drawn, and the point is moved into each
            // child's coordinates, including the parent's scroll.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // A finger moving right (dx > 0) reveals content on the left, hence the negated direction;
        // checkV is false for the pager itself so only its descendants are asked.
        return checkV && v.canScrollHorizontally(-dx);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Up and cancel end the gesture and never steal it.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endDrag();
            return false;
        }
        // Once a gesture is decided either way, later moves follow that decision without checking
        // again.
        if (action != MotionEvent.ACTION_DOWN) {
            if (isBeingDragged) {
                return true;
            }
            if (isUnableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = initialMotionX = ev.getX();
                initialMotionY = ev.getY();
                isUnableToDrag = false;
                if (scrollState == SCROLL_STATE_SETTLING) {
                    // A finger on a settling pager catches the page.
                    removeCallbacks(scrollStep);
                    scroller.abortAnimation();
                    isBeingDragged = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    // A finger on an idle pager finishes any leftover animation and does not start
                    // a drag yet.
                    completeScroll();
                    isBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float dx = x - lastMotionX;
                float xDiff = Math.abs(x - initialMotionX);
                float yDiff = Math.abs(ev.getY() - initialMotionY);
                // A child that can scroll this way keeps the whole gesture, even before the move
                // passes the slop.
                if (dx != 0 && canScroll(this, false, (int) dx, (int) x, (int) ev.getY())) {
                    isUnableToDrag = true;
                    return false;
                }
                // Example with a slop of 16: xDiff 20 and yDiff 5 starts a drag; xDiff 5 and yDiff
                // 20 gives the gesture up.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    startDrag();
                    lastMotionX = x;
                } else if (yDiff > touchSlop) {
                    isUnableToDrag = true;
                }
                break;
            default:
                break;
        }
        // Moves seen while intercepting also feed the tracker, so the fling velocity covers the
        // whole gesture.
        trackVelocity(ev);
        // Returning true makes the rest of the gesture arrive in onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An empty pager does not consume touches, so they pass to views behind it.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = initialMotionX = ev.getX();
                initialMotionY = ev.getY();
                if (scrollState == SCROLL_STATE_SETTLING) {
                    removeCallbacks(scrollStep);
                    scroller.abortAnimation();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child took the gesture; the slop is measured from the last
                // recorded x.
                if (!isBeingDragged) {
                    float xDiff = Math.abs(ev.getX() - lastMotionX);
                    float yDiff = Math.abs(ev.getY() - initialMotionY);
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        startDrag();
                        lastMotionX = ev.getX();
                    }
                }
                if (isBeingDragged) {
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    // The velocity is in pixels per second, capped at the platform maximum.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    int width = Math.max(1, getPageWidth());
                    int scrollX = getScrollX();
                    // Example: scrollX 2300 with width 1000 gives page 2 and pageOffset 0.3.
                    int page = scrollX / width;
                    float pageOffset = (scrollX - page * width) / (float) width;
                    int totalDelta = (int) (ev.getX() - initialMotionX);
                    setCurrentItemInternal(determineTargetPage(page, pageOffset, velocity, totalDelta), true, true, velocity);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    // A cancelled drag settles back on the current page.
                    scrollToItem(currentItem, true, 0);
                }
                endDrag();
                break;
            default:
                break;
        }
        // Every event is consumed so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * A fling goes one page in its direction; a slow drag settles on the page that shows most.
     */
    private int determineTargetPage(int page, float pageOffset, int velocity, int totalDelta) {
        // Positive velocity means the finger moved right and shows the left page. From page 2 with
        // offset 0.3, a fling right gives 2 and left gives 3; a slow release gives 2, and with
        // offset 0.6 it gives 3.
        if (Math.abs(totalDelta) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            return velocity > 0 ? page : page + 1;
        }
        return (int) (page + pageOffset + 0.5f);
    }

    private void startDrag() {
        isBeingDragged = true;
        setScrollState(SCROLL_STATE_DRAGGING);
        if (getParent() != null) {
            // Keeps enclosing views from taking the gesture while the page is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void performDrag(float x) {
        // A finger moving left gives a positive delta and scrolls toward later pages.
        float deltaX = lastMotionX - x;
        lastMotionX = x;
        float scrollX = getScrollX() + deltaX;
        // Clamped between the first and the last page; Math.max keeps the bound at 0 when the
        // adapter is empty.
        float rightBound = Math.max(0, (mAdapter.getCount() - 1) * getPageWidth());
        scrollX = Math.max(0, Math.min(scrollX, rightBound));
        scrollTo((int) scrollX, 0);
        pageScrolled((int) scrollX);
    }

    private void endDrag() {
        isBeingDragged = false;
        isUnableToDrag = false;
        if (velocityTracker != null) {
            // The tracker is given back after each gesture, and trackVelocity obtains a fresh one
            // on the next event.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posted animation frames once the view leaves the window.
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }
}
