/*
 * Touch listener that tints an AutoButton's background while it is pressed. On down (0) it applies
 * a DST_IN filter with the button's highlightColor. On up, cancel or outside (1, 3, 4), or on a
 * move (2) that leaves the visible rect, it clears the filter and posts a redraw. It returns false
 * in every case, so the button's own touch handling still runs.
 */
package com.ixvafen.passwordbox.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class AutoButton$HighlightTouchListener implements View.OnTouchListener {
    final AutoButton button;


    AutoButton$HighlightTouchListener(AutoButton button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                if (this.button.getBackground() != null) {
                    this.button.getBackground().setColorFilter(new PorterDuffColorFilter(this.button.highlightColor, PorterDuff.Mode.DST_IN));
                }

                return false;
            case 1:
            case 3:
            case 4:
                break;
            case 2:
                // Keep the highlight only while the finger stays inside the button
                Rect visibleRect = new Rect();
                view.getLocalVisibleRect(visibleRect);
                float x = event.getX();
                float y = event.getY();
                // Both the touch coordinates and getLocalVisibleRect are view-local, so a point
                // inside the rect keeps the tint.
                if (visibleRect.contains((int) x, (int) y)) {
                    return false;
                }
                break;
            default:
                return false;
        }

        if (this.button.getBackground() != null) {
            this.button.getBackground().setColorFilter(null);
        }

        this.button.postInvalidate();
        return false;
    }
}
