/*
 * Wraps the drawer icon as the single level of a LevelListDrawable that draws itself shifted
 * sideways by a fraction of its width as the drawer moves. ActionBarDrawerToggle sets offsetRatio
 * once and then calls setPosition with values from 0 to 1. On each draw, the host activity's
 * layout direction decides the shift direction, and where auto-mirroring is treated as
 * unavailable, the canvas is flipped by hand for right-to-left.
 */
package com.ixvafen.passwordbox.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.view.View;

public class ActionBarDrawerToggle$SlideDrawable extends LevelListDrawable implements Drawable.Callback {
    final ActionBarDrawerToggle drawerToggle;
    private final boolean autoMirrorSupported;
    private final Rect bounds;
    float offset;
    float offsetRatio;


    ActionBarDrawerToggle$SlideDrawable(ActionBarDrawerToggle toggle, Drawable drawable, byte b) {
        this(toggle, drawable);
    }

    private ActionBarDrawerToggle$SlideDrawable(ActionBarDrawerToggle toggle, Drawable drawable) {
        super();
        // Auto-mirroring counts as available only above API 18; below that, draw flips the canvas
        // itself.
        this.autoMirrorSupported = Build.VERSION.SDK_INT > 18;
        this.bounds = new Rect();
        this.drawerToggle = toggle;
        if (Build.VERSION.SDK_INT >= 19 && drawable.isAutoMirrored()) {
            this.setAutoMirrored(true);
        }

        this.addLevel(0, 0, drawable);
    }

    public final void setPosition(float position) {
        this.offset = position;
        this.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        this.copyBounds(this.bounds);
        canvas.save();
        boolean isRtl;
        if (Build.VERSION.SDK_INT >= 17 && this.drawerToggle.activity.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            isRtl = true;
        } else {
            isRtl = false;
        }

        int direction;
        if (isRtl) {
            direction = -1;
        } else {
            direction = 1;
        }

        int width = this.bounds.width();
        // The shift is -offsetRatio × width × offset, negated for right-to-left. With ratio 1/3, a
        // 48-px icon and offset 1, the icon moves 16 px left in a left-to-right layout.
        canvas.translate((float) direction * (-this.offsetRatio * (float) width * this.offset), 0.0F);
        if (isRtl && !this.autoMirrorSupported) {
            canvas.translate((float) width, 0.0F);
            canvas.scale(-1.0F, 1.0F);
        }

        super.draw(canvas);
        canvas.restore();
    }
}
