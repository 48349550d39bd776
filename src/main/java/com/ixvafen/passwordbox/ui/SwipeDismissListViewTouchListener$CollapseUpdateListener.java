/*
 * On each frame of the collapse that performDismiss starts from the original height down to 1, it
 * writes the animated height into the shared params and reassigns them to the view.
 */
package com.ixvafen.passwordbox.ui;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

class SwipeDismissListViewTouchListener$CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwipeDismissListViewTouchListener listener;
    final ViewGroup.LayoutParams params;
    final View view;

    SwipeDismissListViewTouchListener$CollapseUpdateListener(SwipeDismissListViewTouchListener swipeDismissListViewTouchListener, ViewGroup.LayoutParams layoutParams, View view) {
        listener = swipeDismissListViewTouchListener;
        params = layoutParams;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The value is an Integer because performDismiss builds the animator with ofInt.
        params.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        view.setLayoutParams(params);
    }
}
