/*
 * Shows the label for the current auto-lock time in the preference row. The label is refreshed on
 * bind, on state restore, and whenever a caller invokes updateSummary.
 */
package com.ixvafen.passwordbox.ui.preference;

import android.content.Context;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.AutoLockManager;

public class AutoLockPreference extends Preference {

    private TextView summaryView;

    public AutoLockPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoLockPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLockPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // If the bound layout lacks this id, summaryView stays null and no label is ever shown.
        summaryView = (TextView)view.findViewById(R.id.autoFillerServiceStatus);
        updateSummary();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        updateSummary();
    }

    public final void updateSummary() {
        int currentAutoLockTime = AutoLockManager.getAutoLockTime(getContext());
        // each option holds the time value at index 0 and its label resource at index 1
        for (int[] option : AutoLockManager.autoLockOptions) {
            if (option[0] == currentAutoLockTime) {
                if (summaryView != null) {
                    summaryView.setText(option[1]);
                }
            }
        }
    }
}
