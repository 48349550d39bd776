/*
 * Shows a summary line for the AutoUpdate1TapApps choice stored under the key
 * pref_1tap_update_settings. The line is refreshed on bind, on state restore, and through
 * updateSummary.
 */
package com.ixvafen.passwordbox.ui.preference;

import android.content.Context;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

public class Update1TapAppsPreference extends Preference {

    /**
     * Values are stored by name(), so renaming a constant makes previously stored strings fail in
     * valueOf.
     */
    public enum AutoUpdate1TapApps {
        NEVER,
        WIFI_ONLY,
        AT_ANY_TIME
    }

    private TextView summaryView;

    public Update1TapAppsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Update1TapAppsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Update1TapAppsPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = (TextView)view.findViewById(R.id.autoFillerServiceStatus);
        updateSummary();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        updateSummary();
    }

    public final void updateSummary() {
        // A missing key falls back to AT_ANY_TIME. A stored string that names no constant makes
        // valueOf throw IllegalArgumentException.
        AutoUpdate1TapApps currentSettings = AutoUpdate1TapApps.valueOf(getSharedPreferences().getString("pref_1tap_update_settings", AutoUpdate1TapApps.AT_ANY_TIME.name()));
        // Until the first bind summaryView is null, so the stored value is parsed but no text is
        // set.
        if(summaryView != null) {
            switch (currentSettings) {
                case AT_ANY_TIME:
                    summaryView.setText(R.string.prefsAutoUpdate1TapAppsAtAnyTime);
                    break;
                case WIFI_ONLY:
                    summaryView.setText(R.string.prefsAutoUpdate1TapAppsWifi);
                    break;
                case NEVER:
                    summaryView.setText(R.string.prefsAutoUpdate1TapAppsNever);
                    break;
            }
        }
    }
}
