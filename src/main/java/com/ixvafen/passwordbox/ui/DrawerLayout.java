/*
 * Where the drawer sits is held in one value, onScreen, which every path writes or reads. Dragging
 * turns finger movement into offsets, and smoothSlideTo animates toward 0 or 1; both go through
 * applyOffset, which moves the drawer, redraws the dim layer and reports the slide. onLayout
 * places the drawer from the same value, so a relayout keeps it where it was. The open flag
 * changes only in settled, once the value rests at exactly 0 or 1, and that is when the opened and
 * closed callbacks fire. onInterceptTouchEvent decides when a gesture belongs to the drawer, and
 * onTouchEvent then drags it and picks where it settles on release.
 */
package com.ixvafen.passwordbox.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds the screen content (first child) and a drawer (second child) that slides in over it from
 * the left edge. The drawer is dragged open from the edge and closed by dragging it back or
 * tapping the dimmed content; drawerListener follows it. Lock mode 1 keeps the drawer closed,
 * 0 lets it move.
 */
public class DrawerLayout extends ViewGroup {

    private static final int EDGE_SIZE = 20; // dp
    /**
     * Strip of the layout's width that the drawer never covers; onMeasure subtracts it from the
     * width it offers the drawer.
     */
    private static final int MIN_DRAWER_MARGIN = 64; // dp
    private static final int SETTLE_DURATION = 250; // ms
    private static final int MIN_FLING_VELOCITY = 400; // dp per second
    /**
     * drawChild scales the alpha byte by onScreen and keeps the low three bytes as the colour.
     */
    private static final int SCRIM_COLOR = 0x99000000;

    public DrawerLayout$DrawerListener drawerListener;

    /** How far the drawer is in: 0 closed, 1 fully open. */
    private float onScreen;
    /**
     * Changes only when the drawer comes to rest at an end, so while it moves it keeps the value
     * from its last rest.
     */
    private boolean open;
    private int lockMode;

    private final int edgeSize;
    private final int minDrawerMargin;
    private final int touchSlop;
    private final float minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * True from the moment horizontal movement passes the touch slop until the gesture ends;
     * onTouchEvent moves the drawer only while it is set.
     */
    private boolean isDragging;
    /**
     * Set on ACTION_DOWN when the gesture may move the drawer; a drag can start only while it is
     * true.
     */
    private boolean tracking;
    private float initialMotionX;
    private float initialMotionY;
    /**
     * X of the last event applied to the drawer, so each move adds only the distance since the
     * previous one.
     */
    private float lastMotionX;
    private ValueAnimator settleAnimator;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: at density 2, 20 dp gives (int) (40 + 0.5) = 40 px and 64
        // dp gives 128 px.
        edgeSize = (int) (EDGE_SIZE * density + 0.5f);
        minDrawerMargin = (int) (MIN_DRAWER_MARGIN * density + 0.5f);
        minFlingVelocity = MIN_FLING_VELOCITY * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * True once the drawer has settled fully open.
     */
    public boolean isDrawerOpen() {
        return open;
    }

    /**
     * 1 closes the drawer and keeps it closed; 0 lets the user move it again.
     */
    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == 1) {
            View drawer = getDrawerView();
            if (drawer != null) {
                closeDrawer(drawer);
            }
        }
    }

    /**
     * Animates the drawer open, locked or not.
     */
    public void openDrawer(View drawerView) {
        if (drawerView == getDrawerView()) {
            smoothSlideTo(1f);
        }
    }

    /**
     * Animates the drawer closed.
     */
    public void closeDrawer(View drawerView) {
        if (drawerView == getDrawerView()) {
            smoothSlideTo(0f);
        }
    }

    /**
     * Child 0 is the content and child 1 the drawer; with fewer children these return null, and
     * every caller checks for it.
     */
    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getDrawerView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        View content = getContentView();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        }
        View drawer = getDrawerView();
        if (drawer != null) {
            // Example: a width of 1080 and a margin of 128 give 952; a fixed width of 1000 becomes
            // exactly 952, MATCH_PARENT exactly 952, and WRAP_CONTENT at most 952.
            int maxWidth = widthSize - minDrawerMargin;
            int lpWidth = drawer.getLayoutParams().width;
            int widthSpec = lpWidth >= 0
                    ? MeasureSpec.makeMeasureSpec(Math.min(lpWidth, maxWidth), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(maxWidth, lpWidth == LayoutParams.MATCH_PARENT
                            ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            drawer.measure(widthSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContentView();
        if (content != null) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        View drawer = getDrawerView();
        if (drawer != null) {
            int width = drawer.getMeasuredWidth();
            // Example: with a width of 800 and onScreen 0.25, left is -800 + 200 = -600, so 200 px
            // show at the left edge; at 0 the drawer lies fully off screen and is made invisible.
            int left = -width + (int) (width * onScreen);
            drawer.layout(left, 0, left + width, drawer.getMeasuredHeight());
            drawer.setVisibility(onScreen > 0f ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The dim layer is drawn right after the content child and before the drawer, so it
        // darkens the content but not the drawer above it.
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The content under an open drawer is dimmed in proportion to how far the drawer is in.
        if (child == getContentView() && onScreen > 0f) {
            // Example: an alpha byte of 153 at onScreen 0.5 becomes 76, which is shifted back into
            // the top byte and joined with the colour bytes.
            int alpha = (int) (((SCRIM_COLOR & 0xff000000) >>> 24) * onScreen);
            canvas.drawColor(alpha << 24 | (SCRIM_COLOR & 0xffffff));
        }
        return result;
    }

    private void applyOffset(float offset) {
        View drawer = getDrawerView();
        if (drawer == null) {
            return;
        }
        onScreen = offset;
        int width = drawer.getWidth();
        int left = -width + (int) (width * offset);
        // offsetLeftAndRight takes a distance, so the change from the current left is passed; this
        // moves the view without a new layout pass.
        drawer.offsetLeftAndRight(left - drawer.getLeft());
        drawer.setVisibility(offset > 0f ? VISIBLE : INVISIBLE);
        invalidate();
        if (drawerListener != null) {
            drawerListener.onDrawerSlide(offset);
        }
    }

    private void smoothSlideTo(float target) {
        // Cancelling sets the old animation's own cancelled flag, so its end callback does not
        // call settled.
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        // With nothing to animate, settled still runs; its checks on open make a repeated close or
        // open report nothing.
        if (onScreen == target) {
            settled();
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(onScreen, target);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        // The cancelled flag lets only an animation that reaches its target report the rest, not
        // one that a new slide or a drag interrupted.
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    settled();
                }
            }
        });
        settleAnimator.start();
    }

    private void settled() {
        // Each branch fires only when the flag actually changes, so repeated rests at the same end
        // report once.
        if (onScreen == 1f && !open) {
            open = true;
            if (drawerListener != null) {
                drawerListener.onDrawerOpened();
            }
        } else if (onScreen == 0f && open) {
            open = false;
            if (drawerListener != null) {
                drawerListener.onDrawerClosed();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawer = getDrawerView();
        if (drawer == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                initialMotionX = lastMotionX = ev.getX();
                initialMotionY = ev.getY();
                // A touch at the left edge may start opening the drawer; a touch beside an open
                // drawer closes it.
                tracking = lockMode == 0 && (onScreen > 0f || ev.getX() < edgeSize);
                // Returning true takes the gesture from the children at once, so a tap on the
                // dimmed content reaches onTouchEvent, whose ACTION_UP closes the drawer.
                if (onScreen > 0f && ev.getX() > drawer.getRight()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - initialMotionX;
                // The movement must exceed both the slop and the vertical movement, so vertical
                // scrolling in the content keeps its events; cancelling the animator lets the
                // finger take over from a running slide.
                if (tracking && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - initialMotionY)) {
                    isDragging = true;
                    lastMotionX = ev.getX();
                    if (settleAnimator != null) {
                        settleAnimator.cancel();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                tracking = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View drawer = getDrawerView();
        if (drawer == null) {
            return false;
        }
        if (velocityTracker == null) {
            // Obtained for each gesture and recycled in endDrag.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                initialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers gestures that reach here without being intercepted; unlike interception,
                // only the horizontal slop is checked.
                if (!isDragging && tracking && Math.abs(ev.getX() - initialMotionX) > touchSlop) {
                    isDragging = true;
                    lastMotionX = ev.getX();
                }
                if (isDragging && drawer.getWidth() > 0) {
                    // Example: with a drawer width of 800, onScreen 0.5 and a move of 80 px to the
                    // right, the offset is 0.5 + 80/800 = 0.6, then clamped to 0..1.
                    float offset = onScreen + (ev.getX() - lastMotionX) / drawer.getWidth();
                    applyOffset(Math.max(0f, Math.min(1f, offset)));
                    lastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // 1000 gives pixels per second, the unit of minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xvel = velocityTracker.getXVelocity();
                    // Example at density 2 (800 px/s): a rightward fling faster than 800 opens, a
                    // leftward one faster than 800 closes even past halfway, and a slower release
                    // goes by position, so 0.6 opens and 0.4 closes.
                    boolean toOpen = xvel > minFlingVelocity || (Math.abs(xvel) <= minFlingVelocity && onScreen > 0.5f);
                    smoothSlideTo(toOpen ? 1f : 0f);
                } else if (onScreen > 0f && ev.getX() > drawer.getRight()) {
                    smoothSlideTo(0f);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // A cancelled gesture gives no usable fling, so the drawer settles at the
                    // nearer end.
                    smoothSlideTo(onScreen > 0.5f ? 1f : 0f);
                }
                endDrag();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void endDrag() {
        isDragging = false;
        tracking = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof ViewGroup.MarginLayoutParams;
    }
}
