/*
 * Button that installs its highlight touch listener each time it is attached to a window and posts
 * a redraw whenever its drawable state changes.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class AutoButton extends Button {
    /**
     * The highlight tint is alpha 150 of 255 over dark gray (50, 50, 50).
     */
    int highlightColor = Color.argb(150, 50, 50, 50);

    public AutoButton(Context context) {
        super(context);
    }

    public AutoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This replaces any touch listener set on the button earlier.
        this.setOnTouchListener(new AutoButton$HighlightTouchListener(this));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        this.postInvalidate();
    }
}
