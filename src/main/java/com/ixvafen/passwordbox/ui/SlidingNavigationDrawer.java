/*
 * Runs a left navigation drawer on top of SlidingPaneLayout, with a narrow partial panel and a
 * sliding panel that holds a close button. After inflation, onFinishInflate finds the views, wires
 * the close button to closeDrawer and calls updateLayout. updateLayout sets the partial panel's
 * visibility and width and the sliding panel's left margin from touchLocked and closeableState. In
 * the locked case it snaps the pane shut by writing SlidingPaneLayout members reached through
 * reflection, which initReflection prepares once per instance. The drawer listens to its own
 * slides to show or hide the close button, and touchLocked also blocks touch interception.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.PBLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A wrapper for SlidingPaneLayout to handle the left slide drawer.
 */
public class SlidingNavigationDrawer extends SlidingPaneLayout implements SlidingPaneLayout$PanelSlideListener {
    private static final String TAG = SlidingNavigationDrawer.class.getSimpleName();

    /** When true, touches are not intercepted to slide the drawer. */
    public boolean touchLocked = true;

    /**
     * Gone while locked; otherwise visible, with width partialWidth when partially closeable and
     * the shown size when not closeable.
     */
    private View partialPanel;
    /**
     * updateLayout casts its params to SlidingPaneLayout$LayoutParams and moves it only through
     * the left margin.
     */
    private View slidingPanel;
    /**
     * Set in onFinishInflate and used without null checks by the slide callbacks, closeDrawer and
     * updateLayout, so none of them may run before inflation finishes.
     */
    public View closeButton;

    /** Width of the partial panel, read once from the resources. */
    private int partialWidth = 0;

    public SlidingNavigationDrawer$CloseableState closeableState = SlidingNavigationDrawer$CloseableState.PARTIALLY_CLOSEABLE;

    // Hidden members of SlidingPaneLayout, used to close the pane without animating it
    private Field slideOffset;
    /**
     * Each stays null if its own lookup, or an earlier one, throws in initReflection; updateLayout
     * then ends up in its catch block.
     */
    private Field slideableView;
    private Method dispatchOnPanelClosed;
    private Method updateObscuredViewsVisibility;
    private Field preservedOpenState;
    private Method parallaxOtherViewsMethod;

    public SlidingNavigationDrawer(Context context) {
        super(context);
        initReflection();
    }

    public SlidingNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReflection();
    }

    public SlidingNavigationDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initReflection();
    }

    @Override
    public final void onPanelOpened() {
        if (closeableState == SlidingNavigationDrawer$CloseableState.PARTIALLY_CLOSEABLE) {
            closeButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public final void onPanelClosed() {
        closeButton.setVisibility(GONE);
    }

    /**
     * Registers this drawer as panelSlideListener so its own onPanelOpened and onPanelClosed run,
     * then looks up six SlidingPaneLayout members by name and makes them accessible. The lookups
     * run in order, so one failure skips the rest and PBLog.error is called.
     */
    private void initReflection() {
        panelSlideListener = this;
        Class<SlidingPaneLayout> slidingPaneLayoutClass = SlidingPaneLayout.class;
        try {
            slideOffset = slidingPaneLayoutClass.getDeclaredField("slideOffset");
            slideableView = slidingPaneLayoutClass.getDeclaredField("slideableView");
            updateObscuredViewsVisibility = slidingPaneLayoutClass.getDeclaredMethod("updateObscuredViewsVisibility", View.class);
            dispatchOnPanelClosed = slidingPaneLayoutClass.getDeclaredMethod("dispatchOnPanelClosed", View.class);
            preservedOpenState = slidingPaneLayoutClass.getDeclaredField("preservedOpenState");
            parallaxOtherViewsMethod = slidingPaneLayoutClass.getDeclaredMethod("parallaxOtherViews", Float.TYPE);
            slideOffset.setAccessible(true);
            slideableView.setAccessible(true);
            dispatchOnPanelClosed.setAccessible(true);
            updateObscuredViewsVisibility.setAccessible(true);
            preservedOpenState.setAccessible(true);
            parallaxOtherViewsMethod.setAccessible(true);
        } catch (Exception e) {
            String tag = TAG;
            PBLog.error();
        }
    }

    /**
     * Hides the button at once rather than waiting for onPanelClosed, then lets SlidingPaneLayout
     * close the pane.
     */
    public final void closeDrawer() {
        closeButton.setVisibility(GONE);
        closePane();
    }

    /**
     * Setting the flag before updateLayout sends it down the locked branch, which snaps the pane
     * shut and hides the partial panel.
     */
    public final void lockDrawer() {
        touchLocked = true;
        updateLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the children, so the pane cannot be dragged while
        // locked.
        if (touchLocked) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Configure the look of the drawer : width and margins for the various states.
     */
    public final void updateLayout() {

        // Zero means not yet read; after the first call the cached value is reused.
        if (partialWidth == 0) {
            partialWidth = getContext().getResources().getDimensionPixelSize(R.dimen.navigation_drawer_partial_width);
        }

        SlidingPaneLayout$LayoutParams drawerLayout = (SlidingPaneLayout$LayoutParams) slidingPanel.getLayoutParams();

        if (touchLocked) {
            // When locked, the pane is closed and the exposed contents are removed.
            closeButton.setVisibility(GONE);

            try {
                // Shuts the pane without animation: read the slideable view, zero the offset and
                // parallax, relayout, call updateObscuredViewsVisibility with that view and clear
                // the saved open state. Any failure, including a null member left by
                // initReflection, falls back to closePane.
                View slideableView = (View) this.slideableView.get(this);
                slideOffset.set(this, (float) 0);
                parallaxOtherViewsMethod.invoke(this, (float) 0);
                requestLayout();
                invalidate();
                updateObscuredViewsVisibility.invoke(this, slideableView);
                preservedOpenState.set(this, false);
            } catch (Exception e) {
                closePane();
            }

            // With the partial panel gone, a zero left margin puts the sliding panel at the left
            // edge.
            drawerLayout.setMargins(0, drawerLayout.topMargin, drawerLayout.rightMargin, drawerLayout.bottomMargin);
            partialPanel.setVisibility(GONE);

        } else if (closeableState == SlidingNavigationDrawer$CloseableState.PARTIALLY_CLOSEABLE) {
            partialPanel.setVisibility(VISIBLE);

            int drawerVisibledSize = getContext().getResources().getDimensionPixelSize(
                    R.dimen.navigation_drawer_shown_size);
            // The sliding panel is pushed right by the shown size while the partial panel takes
            // partialWidth; that width is changed in place on its params and applied by
            // requestLayout.
            drawerLayout.setMargins(drawerVisibledSize, drawerLayout.topMargin, drawerLayout.rightMargin,
                                    drawerLayout.bottomMargin);
            ViewGroup.LayoutParams partialPanelLayout = partialPanel.getLayoutParams();
            partialPanelLayout.width = partialWidth;
            slidingPanel.setLayoutParams(drawerLayout);
            partialPanel.requestLayout();
            slidingPanel.requestLayout();

        } else {
            partialPanel.setVisibility(VISIBLE);

            int drawerVisibledSize = getContext().getResources().getDimensionPixelSize(
                    R.dimen.navigation_drawer_shown_size);
            ViewGroup.LayoutParams partialPanelLayout = partialPanel.getLayoutParams();
            // Here the partial width and the left margin are both the shown size; for example, a
            // shown size of 72px gives a 72px partial panel and starts the sliding panel 72px in.
            partialPanelLayout.width = drawerVisibledSize;
            drawerLayout.setMargins(drawerVisibledSize, drawerLayout.topMargin, drawerLayout.rightMargin,
                                    drawerLayout.bottomMargin);
            slidingPanel.setLayoutParams(drawerLayout);
            partialPanel.requestLayout();
            slidingPanel.requestLayout();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain leftPanelPartial and leftPanel, with slidingPanelClose inside
        // leftPanel.
        partialPanel = findViewById(R.id.leftPanelPartial);
        slidingPanel = findViewById(R.id.leftPanel);

        closeButton = slidingPanel.findViewById(R.id.slidingPanelClose);

        closeButton.setOnClickListener(new SlidingNavigationDrawer$CloseClickListener(this));

        // touchLocked starts true, so the first layout is the locked one.
        updateLayout();
    }

}
