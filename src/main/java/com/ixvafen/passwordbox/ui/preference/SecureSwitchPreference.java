/*
 * A switch preference that reads and writes its value in the SharedPreferences held by
 * SharedPreferencesHelper.securePrefs. Both persistence overrides go through getSharedPreferences,
 * so overriding that one method redirects every read and write.
 */
package com.ixvafen.passwordbox.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import org.jraf.android.backport.switchwidget.SwitchPreference;

public class SecureSwitchPreference extends SwitchPreference {

    /**
     * Created in every constructor; getSharedPreferences dereferences it.
     */
    private SharedPreferencesHelper helper;



    public SecureSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper(context);
    }

    public SecureSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context);
    }

    public SecureSwitchPreference(Context context) {
        super(context);
        initHelper(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return helper.securePrefs;
    }

    private void initHelper(Context context) {
        helper = new SharedPreferencesHelper(context);
    }


    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        // When the preference does not persist, the stored value is ignored and the default is
        // returned.
        if (shouldPersist()) {
            return getSharedPreferences().getBoolean(getKey(), defaultReturnValue);
        }

        return defaultReturnValue;
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        if (shouldPersist()) {
            // Only call editor.commit if the new value is not the same as old value
            if (value != getPersistedBoolean(!value)) {
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(getKey(), value);

                // Returns the commit result, so a failed write is reported as false.
                return editor.commit();

            }

            // The value is already stored, so nothing is written and success is reported.
            return true;
        }

        return false;
    }
}
