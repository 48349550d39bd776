/*
 * An image view that draws its drawable from the top-left corner and scales it up, never down,
 * until it covers the view. The scale is recomputed each time the view's frame is set.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SnapshotImageView extends ImageView {

    public SnapshotImageView(final Context context) {
        super(context);
        // The MATRIX scale type lets the image matrix set in setFrame control how the image is
        // drawn.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public SnapshotImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @TargetApi(11)
    public SnapshotImageView(final Context context, final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(final int frameLeft, final int frameTop, final int frameRight, final int frameBottom) {
        // Our view port dimensions
        final float viewWidth = frameRight - frameLeft;
        final float viewHeight = frameBottom - frameTop;

        if (getDrawable() != null) {
            // The size of the drawable we are rendering
            final float drawableWidth = getDrawable().getIntrinsicWidth();
            final float drawableHeight = getDrawable().getIntrinsicHeight();

            float scale = 1;
            // Example: a 1080x600 view with a 720x1280 drawable gives ratios 1.5 and about 0.47.
            // The larger ratio, 1.5, makes the image 1080x1920, filling the width and cropping the
            // bottom.
            if (viewWidth > drawableWidth || viewHeight > drawableHeight) {
                final float widthRatio = viewWidth / drawableWidth;
                final float heightRatio = viewHeight / drawableHeight;
                scale = Math.max(widthRatio, heightRatio);
            }

            final Matrix matrix = getImageMatrix();
            matrix.setScale(scale, scale, 0, 0);
            setImageMatrix(matrix);
        }

        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }

}
