package com.ixvafen.passwordbox.tools;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen measurements.
 */
public final class ScreenUtil {

    /**
     * A size in pixels.
     */
    public static class Dimensions {
        public final int width;
        public final int height;

        public Dimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private ScreenUtil() {
    }

    /**
     * The size of the default display in pixels, in its current orientation.
     */
    public static Dimensions getScreenDimensions(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return new Dimensions(size.x, size.y);
    }
}
