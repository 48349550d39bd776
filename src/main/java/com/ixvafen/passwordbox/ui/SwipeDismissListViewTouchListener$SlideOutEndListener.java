/*
 * When a swiped item finishes sliding out, it hands the view and position captured at swipe time
 * to performDismiss, since onTouch clears downView and downPosition right after starting the
 * slide.
 */
package com.ixvafen.passwordbox.ui;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class SwipeDismissListViewTouchListener$SlideOutEndListener extends AnimatorListenerAdapter {
    final SwipeDismissListViewTouchListener listener;
    final View view;
    final int position;

    SwipeDismissListViewTouchListener$SlideOutEndListener(SwipeDismissListViewTouchListener swipeDismissListViewTouchListener, View view, int position) {
        listener = swipeDismissListViewTouchListener;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.performDismiss(view, position);
    }
}
