/*
 * Recognizes horizontal swipes on the start page switch view and turns them into page flips. A
 * down event records the start position and resets a velocity tracker, and move events feed the
 * tracker. The up or cancel event then decides from distance and speed whether to flip. A flip
 * writes the new page into whichever of the view's two grids is hidden, animates to it and
 * notifies the view's listener.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class StartPageSwitchView$SwipeDetector {

    private float downX;
    /**
     * Set by any move since the last down; the view reads it to stop its parent from taking the
     * gesture.
     */
    boolean isSwiping;
    private VelocityTracker velocityTracker;
    final StartPageSwitchView switchView;

    StartPageSwitchView$SwipeDetector(StartPageSwitchView switchView) {
        this.switchView = switchView;
    }

    protected boolean handleTouchEvent(MotionEvent motionEvent) {

        boolean swipeHandled = false;

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                isSwiping = false;
                // A tracker is still here only when the previous gesture never reached up or
                // cancel.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(motionEvent);
                break;

            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(motionEvent);
                isSwiping = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, compared below with the framework's minimum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000);
                int xPointerIndex = motionEvent.getActionIndex();
                int pointerId = motionEvent.getPointerId(xPointerIndex);

                ViewConfiguration vc = ViewConfiguration.get(switchView.getContext());
                float velocityX = velocityTracker.getXVelocity(pointerId);
                // Positive when the finger ended to the left of where it went down.
                float deltaX = downX - motionEvent.getX();

                // The move must exceed the touch slop, and its speed must be zero or above the
                // fling minimum, so a slow drag that still moves is ignored.
                if (Math.abs(deltaX) > vc.getScaledTouchSlop()
                        && (velocityX == 0 || Math.abs(velocityX) > vc.getScaledMinimumFlingVelocity())) {

                    StartPageSwitchView$GestureOrientation gestureOrientation = deltaX > 0 ? StartPageSwitchView$GestureOrientation.LEFT_TO_RIGHT : StartPageSwitchView$GestureOrientation.RIGHT_TO_LEFT;

                    // Advancing is allowed only before the last page; with pageCount 3, a swipe on
                    // page 2 flips nothing but still counts as handled.
                    if (gestureOrientation == StartPageSwitchView$GestureOrientation.LEFT_TO_RIGHT && switchView.currentPage < switchView.pageCount - 1) {
                        // The hidden grid gets the next page number before showNext reveals it, so
                        // the incoming view already shows the right bookmarks.
                        if (switchView.visibleGrid == switchView.firstGrid) {
                            switchView.secondAdapter.page = ++switchView.currentPage;
                            switchView.secondAdapter.notifyDataSetChanged();
                            switchView.visibleGrid = switchView.secondGrid;
                        } else {
                            switchView.adapter.page = ++switchView.currentPage;
                            switchView.adapter.notifyDataSetChanged();
                            switchView.visibleGrid = switchView.firstGrid;
                        }
                        switchView.setInAnimation(switchView.nextInAnimation);
                        switchView.setOutAnimation(switchView.nextOutAnimation);
                        switchView.showNext();

                        if (switchView.listener != null) {
                            switchView.listener.onPageChanged(switchView.currentPage);
                        }
                    } else if (gestureOrientation == StartPageSwitchView$GestureOrientation.RIGHT_TO_LEFT && switchView.showPreviousPage()) {
                        switchView.setInAnimation(switchView.previousInAnimation);
                        switchView.setOutAnimation(switchView.previousOutAnimation);
                        switchView.showPrevious();

                        if (switchView.listener != null) {
                            switchView.listener.onPageChanged(switchView.currentPage);
                        }
                    }
                    // The tracker is released after every up or cancel, so the next gesture must
                    // begin with a down.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    swipeHandled = true;
                }
                else {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        return swipeHandled;
    }

}
