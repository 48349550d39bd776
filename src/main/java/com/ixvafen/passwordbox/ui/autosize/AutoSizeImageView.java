/*
 * Sizes itself from the width it is offered, setting the height to that width scaled by the
 * drawable's intrinsic height-to-width ratio, so the image keeps its proportions at any width.
 */
package com.ixvafen.passwordbox.ui.autosize;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the measured width and scales its height to keep the drawable's aspect ratio
 */
public class AutoSizeImageView extends ImageView {
    public AutoSizeImageView(Context context) {
        super(context);
    }

    public AutoSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public AutoSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 300 with a 200x100 drawable gives 300 * 100 / 200 = 150; multiplying before
        // dividing limits integer truncation.
        int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
