/*
 * Describes one level of the generator's strength meter: a label string id, a progress value and a
 * meter drawable id, plus the label and drawable resolved from them. loadResources must run before
 * label or drawable is read; PasswordGeneratorView calls it on every level during initView.
 */
package com.ixvafen.passwordbox.ui.generator;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

class PasswordGeneratorView$PasswordStrength {
    final int labelResId;
    final int progress;
    final int drawableResId;

    String label;
    Drawable drawable;

    PasswordGeneratorView$PasswordStrength(int labelResId, int progress, int drawableResId) {
        this.labelResId = labelResId;
        this.progress = progress;
        this.drawableResId = drawableResId;
    }

    /**
     * Fills the mutable label and drawable fields from the resource ids given to the constructor.
     */
    final void loadResources(Resources r) {
        label = r.getString(labelResId);
        drawable = r.getDrawable(drawableResId);
    }
}
