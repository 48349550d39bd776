/*
 * Stand-in for the android-switch-backport library (org.jraf.android.backport.switchwidget), which no
 * registry serves. Written for this project: a two-state preference shown with the platform's switch
 * preference style, whose switch follows the checked state.
 */
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SwitchPreference extends TwoStatePreference {

    public SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchPreferenceStyle);
    }

    public SwitchPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View switchView = view.findViewById(android.R.id.switch_widget);
        if (switchView instanceof Checkable) {
            ((Checkable) switchView).setChecked(isChecked());
        }
    }
}
