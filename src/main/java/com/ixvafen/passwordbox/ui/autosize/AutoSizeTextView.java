/*
 * A text view that hands text fitting to AutoSizeTextViewDelegate, with which it shares the view
 * and a sized flag. Measuring, text changes and size changes each call fitTextToWidth. A text
 * change clears sized so the new text is refitted, while measuring only refits while sized is
 * still false. The measured height comes from the normal TextView measurement, and the width is
 * the size given by the spec.
 */
package com.ixvafen.passwordbox.ui.autosize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Auto resizable text view
 */
public class AutoSizeTextView extends TextView {
    private final AutoSizeTextViewDelegate delegate;

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new AutoSizeTextViewDelegate(this, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height is taken from super.onMeasure's pass just above.
        int height = delegate.textView.getMeasuredHeight();
        if (!delegate.sized) {
            delegate.fitTextToWidth(delegate.textView.getText().toString(), width);
        }
        AutoSizeTextViewDelegate.MeasuredDimensions dimensions = new AutoSizeTextViewDelegate.MeasuredDimensions(width, height);
        setMeasuredDimension(dimensions.width, dimensions.height);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // onTextChanged can run from the TextView constructor before delegate is assigned, hence
        // the null check.
        if (delegate != null) {
            delegate.sized = false;
            // getWidth is 0 before layout, so in that case fitTextToWidth does nothing and the fit
            // waits for onMeasure or onSizeChanged.
            delegate.fitTextToWidth(text.toString(), delegate.textView.getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // sized is not cleared here, so once text has been fitted this call has no effect.
        if (delegate != null && (w != oldw || h != oldh))
            delegate.fitTextToWidth(delegate.textView.getText().toString(), w);
    }
}
