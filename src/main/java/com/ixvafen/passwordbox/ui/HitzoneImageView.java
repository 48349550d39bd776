/*
 * Accepts a touch only where its background bitmap is opaque enough, so transparent parts of the
 * image do not react. dispatchTouchEvent runs hitTest on ACTION_DOWN and claims the gesture only
 * on a hit. Other actions are still passed to onTouchEvent but reported as unhandled.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class HitzoneImageView
extends ImageView {
    public HitzoneImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HitzoneImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final boolean hitTest(int x, int y) {
        try {
            Bitmap bitmap = ((BitmapDrawable)this.getBackground().getCurrent()).getBitmap();
            // Points on the edges themselves, 0 or the measured size, count as misses.
            if (x < this.getMeasuredWidth() && y < this.getMeasuredHeight() && x > 0 && y > 0) {
                // Each coordinate is divided by the view-to-bitmap scale; in a 200-pixel-wide view
                // over a 100-pixel bitmap, x=150 maps to column 75.
                int pixel = bitmap.getPixel((int)((float)x / ((float)this.getMeasuredWidth() / (float)bitmap.getWidth())), (int)((float)y / ((float)this.getMeasuredHeight() / (float)bitmap.getHeight())));
                // An alpha above 20 out of 255 counts as a hit.
                return Color.alpha((int)pixel) > 20;
            }
            return false;
        }
        catch (Exception e) {
            // Any failure, such as a background that is not a BitmapDrawable, is treated as a
            // miss.
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (this.hitTest((int)event.getX(), (int)event.getY())) {
                    this.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        }
        this.onTouchEvent(event);
        return false;
    }
}
