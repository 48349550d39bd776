/*
 * Stand-in for the android-switch-backport library (org.jraf.android.backport.switchwidget), which no
 * registry serves. Written for this project: it hands on to the platform's TwoStatePreference.
 */
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

public abstract class TwoStatePreference extends android.preference.TwoStatePreference {

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TwoStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStatePreference(Context context) {
        super(context);
    }
}
