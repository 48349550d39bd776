/*
 * Shows an enabled or disabled summary based on this preference's own stored boolean, refreshed on
 * bind and on state restore.
 */
package com.ixvafen.passwordbox.ui.preference;

import android.content.Context;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

public class PasswordVisibilityPreference extends Preference {

    private TextView summaryView;

    public PasswordVisibilityPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PasswordVisibilityPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordVisibilityPreference(Context context) {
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

    private void updateSummary() {
        // Because the default is false, an unset key, or a preference that does not persist, reads
        // as disabled.
        boolean isEnabled = getPersistedBoolean(false);
        // summaryView is null until the first bind, so a restore before that leaves the row
        // unchanged.
        if(summaryView != null) {
            if (isEnabled)
                summaryView.setText(R.string.password_visibility_setting_enabled);
            else
                summaryView.setText(R.string.password_visibility_setting_disabled);
        }
    }
}
