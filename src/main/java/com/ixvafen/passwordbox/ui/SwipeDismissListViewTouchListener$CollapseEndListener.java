/*
 * Runs when one item's height collapse ends. It decrements the shared pendingAnimations counter,
 * and only when that counter reaches zero does it report every queued position to the callback in
 * one array. After the callback it restores each collapsed view to full opacity, zero offset and
 * this listener's captured height.
 */
package com.ixvafen.passwordbox.ui;

import android.view.ViewGroup;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

class SwipeDismissListViewTouchListener$CollapseEndListener extends AnimatorListenerAdapter {
    final SwipeDismissListViewTouchListener listener;
    final int height;

    SwipeDismissListViewTouchListener$CollapseEndListener(SwipeDismissListViewTouchListener swipeDismissListViewTouchListener, int height) {
        listener = swipeDismissListViewTouchListener;
        this.height = height;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        --listener.pendingAnimations;
        if (listener.pendingAnimations == 0) {
            // No active animations, process all pending dismisses (already sorted by descending position)
            int[] dismissPositions = new int[listener.pendingDismisses.size()];
            int pi = 0;
            for (SwipeDismissListViewTouchListener$PendingDismissData pendingDismiss : listener.pendingDismisses) {
                dismissPositions[pi++] = pendingDismiss.position;
            }
            ListView listView = listener.listView;
            // Positions come out descending because the TreeSet orders entries by
            // PendingDismissData.compareTo; for example, dismisses at 2 and 5 give [5, 2].
            listener.callback.onDismiss(dismissPositions);

            ViewGroup.LayoutParams lp2 = null;
            for (SwipeDismissListViewTouchListener$PendingDismissData pendingDismiss : listener.pendingDismisses) {
                // Reset view presentation
                ViewHelper.setAlpha(pendingDismiss.view, 1.0F);
                ViewHelper.setTranslationX(pendingDismiss.view, 0.0F);
                lp2 = pendingDismiss.view.getLayoutParams();
                lp2.height = height;
                pendingDismiss.view.setLayoutParams(lp2);
            }
            // Clearing the set lets the next batch start empty.
            listener.pendingDismisses.clear();
        }
    }
}
