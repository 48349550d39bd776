/*
 * Shows an on or off status line for this preference, using the result of
 * SettingsUtils.isPasswordBoxServiceEnabled each time the row is bound or its state is restored.
 */
package com.ixvafen.passwordbox.ui.preference;

import android.content.Context;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.SettingsUtils;

public class AutoFillerAccessibilityPreference extends Preference {

    /**
     * Set only in onBindView, so it stays null until the row is first bound.
     */
    private TextView statusView;

    public AutoFillerAccessibilityPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFillerAccessibilityPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFillerAccessibilityPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        statusView = (TextView)view.findViewById(R.id.autoFillerServiceStatus);
        updateSummary();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        updateSummary();
    }

    private void updateSummary() {
        // The check runs on every call, so each rebind shows the current result. The null guard
        // covers a restore that arrives before any bind.
        boolean isEnabled = SettingsUtils.isPasswordBoxServiceEnabled(getContext());
        if(statusView != null) {
            if(isEnabled)
                statusView.setText(R.string.autoFillerServiceOn);
            else
                statusView.setText(R.string.autoFillerServiceOff);
        }
    }
}
