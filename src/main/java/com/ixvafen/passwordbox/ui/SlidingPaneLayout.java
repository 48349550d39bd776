package com.ixvafen.passwordbox.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its children out side by side, left to right. A child that does not fit beside the others
 * (the "slideable" one) is placed over them, and is dragged or animated to the right to uncover
 * the children to its left: the pane is then open. While the pane moves, panelSlideListener is
 * told when it settles open or closed; shadowDrawable, when set, is drawn along the left edge of
 * the sliding child.
 * <p/>
 * SlidingNavigationDrawer reads some of these members by reflection under the names they bear
 * here: slideOffset, slideableView, preservedOpenState, updateObscuredViewsVisibility(View) that
 * hides the children the sliding child fully covers, dispatchOnPanelClosed(View) that reports a
 * closed pane, and parallaxOtherViews(float).
 */
public class SlidingPaneLayout extends ViewGroup {

    /** How far, in dp, the sliding child stays on screen when the pane is fully open. */
    private static final int OVERHANG_SIZE = 32;
    private static final int SETTLE_DURATION = 250; // ms
    private static final int MIN_FLING_VELOCITY = 400; // dp per second

    public SlidingPaneLayout$PanelSlideListener panelSlideListener;
    /** Shadow drawn to the left of the sliding child; its intrinsic width is the shadow width. */
    public Drawable shadowDrawable;

    /** The sliding child, or null when every child fits side by side. */
    private View slideableView;
    /** How far the pane is open: 0 closed, 1 fully open. */
    private float slideOffset;
    /** Open state to apply at the next first layout, as saved with the instance state. */
    private boolean preservedOpenState;

    /** How far the sliding child travels between closed and open, in pixels. */
    private int slideRange;
    private boolean canSlide;
    /** How far the children under the sliding one move while it slides; 0 keeps them still. */
    private int parallaxBy;
    private float parallaxOffset;
    private boolean firstLayout = true;

    private final int overhangSize;
    private final int touchSlop;
    private final float minFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean isDragging;
    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionX;
    private ValueAnimator settleAnimator;

    public SlidingPaneLayout(Context context) {
        this(context, null);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        overhangSize = (int) (OVERHANG_SIZE * density + 0.5f);
        minFlingVelocity = MIN_FLING_VELOCITY * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /**
     * Animates the pane closed. Returns false when nothing can slide.
     */
    public boolean closePane() {
        if (firstLayout) {
            preservedOpenState = false;
            return true;
        }
        if (slideableView == null || !canSlide) {
            return false;
        }
        smoothSlideTo(0f);
        return true;
    }

    private boolean isOpen() {
        return !canSlide || slideOffset == 1f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        firstLayout = true;
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthAvailable = widthSize - getPaddingLeft() - getPaddingRight();
        int heightAvailable = heightSize - getPaddingTop() - getPaddingBottom();
        int widthRemaining = widthAvailable;
        int maxChildHeight = 0;
        canSlide = false;
        slideableView = null;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            SlidingPaneLayout$LayoutParams lp = (SlidingPaneLayout$LayoutParams) child.getLayoutParams();
            lp.slideable = false;
            if (child.getVisibility() == GONE) {
                continue;
            }
            int horizontalMargin = lp.leftMargin + lp.rightMargin;
            int childWidthSpec;
            if (lp.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthAvailable - horizontalMargin, MeasureSpec.AT_MOST);
            } else if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthAvailable - horizontalMargin, MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }
            int childHeightSpec;
            if (lp.height == LayoutParams.WRAP_CONTENT || heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(heightAvailable, heightMode == MeasureSpec.UNSPECIFIED
                        ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(heightAvailable, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            widthRemaining -= child.getMeasuredWidth() + horizontalMargin;
            // The first child that no longer fits beside the previous ones slides over them.
            if (widthRemaining < 0 && slideableView == null) {
                lp.slideable = true;
                canSlide = true;
                slideableView = child;
            }
        }
        int measuredHeight = heightMode == MeasureSpec.EXACTLY ? heightSize
                : maxChildHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(widthSize, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int xStart = paddingLeft;
        int nextXStart = xStart;

        if (firstLayout) {
            slideOffset = canSlide && preservedOpenState ? 1f : 0f;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            SlidingPaneLayout$LayoutParams lp = (SlidingPaneLayout$LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int offset = 0;
            if (lp.slideable) {
                // Open, the sliding child starts where the children before it end (keeping the
                // overhang on screen); closed, it starts at its own left margin.
                int margin = lp.leftMargin + lp.rightMargin;
                int range = Math.min(nextXStart, width - getPaddingRight() - overhangSize) - xStart - margin;
                slideRange = Math.max(range, 0);
                xStart += (int) (slideRange * slideOffset) + lp.leftMargin;
            } else if (canSlide && parallaxBy != 0) {
                offset = (int) ((1 - slideOffset) * parallaxBy);
                xStart = nextXStart;
            } else {
                xStart = nextXStart;
            }
            int childLeft = xStart - offset;
            child.layout(childLeft, paddingTop, childLeft + childWidth, paddingTop + child.getMeasuredHeight());
            nextXStart += child.getWidth();
        }

        if (firstLayout) {
            if (canSlide && parallaxBy != 0) {
                parallaxOtherViews(slideOffset);
            }
            updateObscuredViewsVisibility(slideableView);
        }
        firstLayout = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            firstLayout = true;
        }
    }

    /**
     * Updates the visibility of the children other than panel: a child fully covered by panel
     * becomes INVISIBLE, any other one VISIBLE.
     */
    private void updateObscuredViewsVisibility(View panel) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if (panel != null && panel.getBackground() != null && panel.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE) {
            left = panel.getLeft();
            right = panel.getRight();
            top = panel.getTop();
            bottom = panel.getBottom();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == panel) {
                break;
            }
            if (child.getVisibility() == GONE) {
                continue;
            }
            boolean covered = child.getLeft() >= left && child.getTop() >= top
                    && child.getRight() <= right && child.getBottom() <= bottom;
            child.setVisibility(covered ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Reports a closed pane to the listener.
     */
    private void dispatchOnPanelClosed(View panel) {
        if (panelSlideListener != null) {
            panelSlideListener.onPanelClosed();
        }
    }

    private void dispatchOnPanelOpened() {
        if (panelSlideListener != null) {
            panelSlideListener.onPanelOpened();
        }
    }

    /**
     * Moves the children under the sliding one by parallaxBy in step with the slide offset.
     */
    private void parallaxOtherViews(float slideOffset) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == slideableView) {
                continue;
            }
            int oldOffset = (int) ((1 - parallaxOffset) * parallaxBy);
            int newOffset = (int) ((1 - slideOffset) * parallaxBy);
            child.offsetLeftAndRight(oldOffset - newOffset);
        }
        parallaxOffset = slideOffset;
    }

    /**
     * Places the sliding child at the given offset and updates the state that follows from it.
     */
    private void applySlideOffset(float slideOffset) {
        if (slideableView == null) {
            return;
        }
        SlidingPaneLayout$LayoutParams lp = (SlidingPaneLayout$LayoutParams) slideableView.getLayoutParams();
        int newLeft = getPaddingLeft() + lp.leftMargin + (int) (slideRange * slideOffset);
        slideableView.offsetLeftAndRight(newLeft - slideableView.getLeft());
        this.slideOffset = slideOffset;
        if (parallaxBy != 0) {
            parallaxOtherViews(slideOffset);
        }
        invalidate();
    }

    private void smoothSlideTo(final float target) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (slideOffset == target) {
            settled();
            return;
        }
        // The children under the sliding one must be shown while it moves.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != slideableView && child.getVisibility() == INVISIBLE) {
                child.setVisibility(VISIBLE);
            }
        }
        settleAnimator = ValueAnimator.ofFloat(slideOffset, target);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applySlideOffset((Float) animation.getAnimatedValue());
            }
        });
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

    /**
     * The pane came to rest: the covered children are hidden when closed, and the listener told.
     */
    private void settled() {
        if (slideOffset == 0f) {
            updateObscuredViewsVisibility(slideableView);
            dispatchOnPanelClosed(slideableView);
            preservedOpenState = false;
        } else if (slideOffset == 1f) {
            dispatchOnPanelOpened();
            preservedOpenState = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSlide || slideableView == null) {
            isDragging = false;
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                initialMotionX = lastMotionX = ev.getX();
                initialMotionY = ev.getY();
                // A touch on the sliding child while the pane is open is taken to close it.
                if (slideOffset > 0f && isOverSlideable(ev.getX(), ev.getY())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - initialMotionX;
                float dy = ev.getY() - initialMotionY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && isOverSlideable(initialMotionX, initialMotionY)) {
                    startDragging(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSlide || slideableView == null) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                initialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(ev.getX() - initialMotionX) > touchSlop) {
                    startDragging(ev);
                }
                if (isDragging && slideRange > 0) {
                    float offset = slideOffset + (ev.getX() - lastMotionX) / slideRange;
                    applySlideOffset(Math.max(0f, Math.min(1f, offset)));
                    lastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float xvel = velocityTracker.getXVelocity();
                    boolean open = xvel > minFlingVelocity || (Math.abs(xvel) <= minFlingVelocity && slideOffset > 0.5f);
                    smoothSlideTo(open ? 1f : 0f);
                } else if (slideOffset > 0f && isOverSlideable(ev.getX(), ev.getY())) {
                    // A tap on the uncovered sliding child closes the pane.
                    smoothSlideTo(0f);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    smoothSlideTo(slideOffset > 0.5f ? 1f : 0f);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void startDragging(MotionEvent ev) {
        isDragging = true;
        lastMotionX = ev.getX();
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != slideableView && child.getVisibility() == INVISIBLE) {
                child.setVisibility(VISIBLE);
            }
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endDrag() {
        isDragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean isOverSlideable(float x, float y) {
        return slideableView != null && x >= slideableView.getLeft() && x < slideableView.getRight() && y >= slideableView.getTop() && y < slideableView.getBottom();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (shadowDrawable != null && slideableView != null && slideableView.getVisibility() != GONE) {
            int right = slideableView.getLeft();
            shadowDrawable.setBounds(right - shadowDrawable.getIntrinsicWidth(), slideableView.getTop(), right, slideableView.getBottom());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putBoolean("isOpen", canSlide ? isOpen() : preservedOpenState);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        preservedOpenState = bundle.getBoolean("isOpen");
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new SlidingPaneLayout$LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof ViewGroup.MarginLayoutParams
                ? new SlidingPaneLayout$LayoutParams((ViewGroup.MarginLayoutParams) p)
                : new SlidingPaneLayout$LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof SlidingPaneLayout$LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new SlidingPaneLayout$LayoutParams(getContext(), attrs);
    }
}
