/*
 * Text preference for a password length that stores its value in the helper's securePrefs rather
 * than the default preferences. It does this by overriding getSharedPreferences and the string and
 * boolean persistence methods. The summary view in the bound layout shows the current text. It is
 * refreshed on bind, on state restore, and when the dialog is confirmed with a number from 6 to
 * 26.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

public class PBPwdLengthPreference extends EditTextPreference  {
    private TextView summaryView;
    private SharedPreferencesHelper preferencesHelper;

    public PBPwdLengthPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper(context);
    }

    public PBPwdLengthPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context);
    }

    public PBPwdLengthPreference(Context context) {
        super(context);
        initHelper(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The summary view exists only after binding; until then it is null and updateSummary
        // leaves it alone.
        summaryView = (TextView) view.findViewById(R.id.autofiller_switch_summary);
        updateSummary();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        updateSummary();
    }


    private void updateSummary() {
        String string = getText();

        // When no text has been set yet, the stored value is shown instead, with an empty string
        // as the default.
        if (string == null) {
            string = getPersistedString("");
        }

        if (string != null && summaryView != null) {
            summaryView.setText(string);
        }
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // Every read and write in this class goes through this method, so the value lives in
        // securePrefs.
        return preferencesHelper.securePrefs;
    }

    private void initHelper(Context context) {
        preferencesHelper = new SharedPreferencesHelper(context);
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        if (!shouldPersist())
            return defaultReturnValue;

        return getSharedPreferences().getBoolean(getKey(), defaultReturnValue);
    }


    @Override
    protected boolean persistBoolean(boolean value) {
        boolean result = true;

        if (shouldPersist()) {
            if (value != getPersistedBoolean(!value ? !value : !value)) {
                result = getSharedPreferences().edit().putBoolean(getKey(), value).commit();
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            try {
                String editString = getEditText().getText().toString();

                if (editString != null) {
                    // Non-numeric input throws NumberFormatException, which is caught below and
                    // leaves the summary unchanged. An entry of 12 updates the summary; 4 or 30
                    // does not.
                    int value = Integer.parseInt(editString);

                    if (value >= 6 && value <= 26) {
                        summaryView.setText(editString);
                    }
                }
            } catch (Exception ex) {
                // do nothing
            }
        }

        // The range check above only governs the summary; saving the text is left to
        // EditTextPreference, which runs for every result.
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // When persistence is off, the default is returned without reading storage.
        if (!shouldPersist())
            return defaultReturnValue;

        return getSharedPreferences().getString(getKey(), defaultReturnValue);
    }

    @Override
    protected boolean persistString(String value) {
        if (shouldPersist()) {
            if (value == getPersistedString(null)) {
                // It's already there, so the same as persisting
                return true;
            }

            return getSharedPreferences().edit().putString(getKey(), value).commit();
        }

        return false;
    }

}
