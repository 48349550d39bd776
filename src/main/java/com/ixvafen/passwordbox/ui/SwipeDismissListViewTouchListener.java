package com.ixvafen.passwordbox.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A {@link android.view.View.OnTouchListener} that makes the list items in a {@link ListView} dismissable. {@link
 * ListView} is given special treatment because by default it handles touches for its list items... i.e. it's in charge
 * of drawing the pressed state (the list selector), handling list item clicks, etc.
 *
 * <p> After creating the listener, the caller should also set a {@link SwipeDismissListViewTouchListener$PauseOnScrollListener} as the
 * list's scroll listener, so that this {@link SwipeDismissListViewTouchListener} is paused during touch scrolling.</p>
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * Duration in milliseconds of every slide, cancel and collapse animation. It comes from the
     * platform's short animation time.
     */
    long animationTime;

    // Fixed properties
    ListView listView;
    SwipeDismissListViewTouchListener$OnDismissCallback callback;
    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

    // Transient properties
    SortedSet<SwipeDismissListViewTouchListener$PendingDismissData> pendingDismisses = new TreeSet<SwipeDismissListViewTouchListener$PendingDismissData>();
    /**
     * Number of dismiss animations started but not yet collapsed. The callback fires only when
     * this returns to 0, so quick successive swipes are reported together.
     */
    int pendingAnimations = 0;

    /**
     * Set once horizontal movement passes touchSlop. From then on the row follows the finger.
     */
    private boolean swiping;

    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView;
    private float downX;

    /**
     * The direction in which we want to be able to swipe list elements
     */
    private SwipeDismissListViewTouchListener$SwipeDirection swipeDirection;

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given list view.
     *
     * @param listView  The list view whose items should be dismissable.
     * @param callback  The callback to trigger when the user has indicated that she would like to dismiss one or
     *                  more list items.
     * @param direction The direction in which list items may be swiped.
     */
    private SwipeDismissListViewTouchListener(ListView listView, SwipeDismissListViewTouchListener$OnDismissCallback callback, SwipeDismissListViewTouchListener$SwipeDirection direction) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callback = callback;
        this.swipeDirection = direction;
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given list view.
     *
     * @param listView The list view whose items should be dismissable.
     * @param callback The callback to trigger when the user has indicated that she would like to dismiss one or more
     *                 list items.
     */
    public SwipeDismissListViewTouchListener(ListView listView, SwipeDismissListViewTouchListener$OnDismissCallback callback) {
        // Defaults to allowing swipes in both directions.
        this(listView, callback, SwipeDismissListViewTouchListener$SwipeDirection.BOTH);
    }

    /** True while the list is being scrolled by touch. */
    boolean touchScrolling;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The list may not be measured when the listener is built, so its width is read on the
        // first touch. A value below 2 counts as not yet known.
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // No swipe starts during a touch scroll, and the event is left to the list.
                if (touchScrolling) {
                    return false;
                }
                // Find the child view under the touch point
                Rect childRect = new Rect();
                int childCount = listView.getChildCount();
                int[] listViewCoordinates = new int[2];
                listView.getLocationOnScreen(listViewCoordinates);
                // Raw screen coordinates minus the list's screen position give list-relative
                // coordinates that match the children's hit rects.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = listView.getChildAt(i);
                    child.getHitRect(childRect);
                    if (childRect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }
                // A touch outside every row creates no velocity tracker, so the following MOVE and
                // UP events are ignored.
                if (downView != null) {

                    downX = motionEvent.getRawX();
                    downPosition = listView.getPositionForView(downView);

                    // a cancelled gesture never reached UP, which recycles its tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                    }
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
                // The DOWN is forwarded so the list still handles press highlight and clicks.
                // Returning true keeps later events coming here.
                view.onTouchEvent(motionEvent);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // 1000 gives velocities in pixels per second, the unit of the fling limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                boolean swipe = false;
                boolean swipeRight = false;

                // Movement against the allowed direction never dismisses, however far or fast it
                // goes.
                if (deltaX > 0.0f && swipeDirection == SwipeDismissListViewTouchListener$SwipeDirection.LEFT
                    || deltaX < 0.0f && swipeDirection == SwipeDismissListViewTouchListener$SwipeDirection.RIGHT) {
                    // Prevent swipe in unwanted direction
                } else if (Math.abs(deltaX) > viewWidth / 2) {
                    // Dragging past half the width dismisses regardless of speed. With a width of
                    // 720 that means more than 360 px.
                    swipe = true;
                    swipeRight = deltaX > 0;
                } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity
                    && velocityY < velocityX
                    && Math.abs(deltaX) > viewWidth / 10) {
                    // A fling counts only if its horizontal speed is within the platform limits,
                    // exceeds its vertical speed, and the row moved over a tenth of the width (72
                    // px of 720). The direction comes from the velocity, not the displacement.
                    swipe = true;
                    swipeRight = velocityTracker.getXVelocity() > 0;
                }

                if (swipe) {
                    // dismiss
                    final View downView2 = downView;
                    final int downPosition2 = downPosition;
                    // Incremented before the slide-out starts. SwipeDismissListViewTouchListener$CollapseEndListener
                    // decrements it once the collapse ends.
                    pendingAnimations++;

                    // Slides the row a full width out while fading it. When this ends, the height
                    // collapse begins.
                    ViewPropertyAnimator.animate(downView).translationX(swipeRight ? viewWidth : -viewWidth).alpha(0)
                                        .setDuration(animationTime)
                                        .setListener(new SwipeDismissListViewTouchListener$SlideOutEndListener(this, downView2, downPosition2));

                } else {
                    // cancel
                    ViewPropertyAnimator.animate(downView).translationX(0).alpha(1).setDuration(animationTime)
                                        .setListener(null);
                }

                // Clears the gesture state so the next DOWN starts fresh.
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Moves are ignored when no row was hit on DOWN or while the list scrolls.
                if (velocityTracker == null || touchScrolling) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                if (deltaX > 0.0f && swipeDirection == SwipeDismissListViewTouchListener$SwipeDirection.LEFT
                    || deltaX < 0.0f && swipeDirection == SwipeDismissListViewTouchListener$SwipeDirection.RIGHT) {
                    // Prevent swipe in unwanted direction
                    break;
                }

                // Past the slop, the list's parent may no longer intercept. The list receives a
                // copy of this event marked ACTION_CANCEL, which drops its pressed highlight.
                if (Math.abs(deltaX) > touchSlop) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);

                    // Cancel ListView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    // Alpha falls linearly to 0 at half the width. With a width of 720, 180 px
                    // gives 0.5, and 360 px or more gives 0.
                    ViewHelper.setTranslationX(downView, deltaX);
                    ViewHelper.setAlpha(downView, Math
                        .max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // Consuming the move keeps the list from also scrolling or clicking.
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Collapses the row's height from its current value down to 1 px and records the row for the
     * batched callback.
     */
    void performDismiss(final View dismissView, final int dismissPosition) {
        // Animate the dismissed list item's height down to 1 and fire the dismiss callback once
        // all dismissed list item animations have completed. This triggers layout on each animation
        // frame.

        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // Passed on so the end listener can give the views their height back.
        final int originalHeight = dismissView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);

        animator.addListener(new SwipeDismissListViewTouchListener$CollapseEndListener(this, originalHeight));
        animator.addUpdateListener(new SwipeDismissListViewTouchListener$CollapseUpdateListener(this, lp, dismissView));

        // Added before start so the entry is already in the set when the end listener collects
        // positions.
        pendingDismisses.add(new SwipeDismissListViewTouchListener$PendingDismissData(this, dismissPosition, dismissView));

        animator.start();
    }
}
