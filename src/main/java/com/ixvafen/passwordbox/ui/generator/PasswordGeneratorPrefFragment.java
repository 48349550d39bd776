/*
 * Shows the generator's preference screen from R.xml.pref_pwd_gen, sized to fill its container,
 * and validates the length preference. The length listener is attached on every resume and
 * replaces any earlier one. It rejects values that are not integers or fall outside 6 to 26, so
 * lengths saved through this screen are numeric strings that PasswordGeneratorView can parse.
 */
package com.ixvafen.passwordbox.ui.generator;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvafen.passwordbox.R;

public class PasswordGeneratorPrefFragment extends PreferenceFragment {
    public static Fragment newInstance(Context context) {
        return instantiate(context, PasswordGeneratorPrefFragment.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_pwd_gen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Overrides the returned view's layout params with match-parent in both directions so the
        // list fills the space it is placed in.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Preference pwLengthPref = findPreference("pref_pwd_gen_length");
        pwLengthPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // Worked cases: "5" returns false, "26" returns true, and "abc" throws
                    // NumberFormatException and returns false; returning false makes the
                    // preference keep its old value.
                    int pwLength = Integer.parseInt((String) newValue);
                    return (pwLength >= 6 && pwLength <= 26);
                } catch (NumberFormatException e) {
                }
                return false;
            }
        });
    }
}
