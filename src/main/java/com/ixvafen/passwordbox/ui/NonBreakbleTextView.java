/*
 * Text view that always reports itself as focused. It forwards only focus and window-focus gains
 * to TextView and ignores losses. As a result, TextView behaviour that depends on focus keeps
 * running after focus has moved elsewhere.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class NonBreakbleTextView extends TextView {

    private String lineSeparator = System.getProperty("line.separator");
    private StringBuilder textBuilder = new StringBuilder();
    private Paint measurePaint;

    public NonBreakbleTextView(Context context) {
        super(context);
        initPaint();
    }

    public NonBreakbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public NonBreakbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        measurePaint = new Paint();
        // Copies the view's paint settings at construction only; later changes to text size or
        // style on the view are not reflected here.
        measurePaint.set(getPaint());
    }
    @Override
    public CharSequence getText() {
        return super.getText();
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
