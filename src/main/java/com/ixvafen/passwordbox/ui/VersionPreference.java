/*
 * Preference row that shows the app's version name. Each time its view binds, onBindView looks up
 * the package's own PackageInfo and writes versionName into the versionName TextView. If the
 * lookup throws NameNotFoundException, PBLog.warning is called and the text keeps whatever the
 * layout set.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.PBLog;

public class VersionPreference
    extends Preference {
    private static final String TAG = VersionPreference.class.getSimpleName();

    public VersionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VersionPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The preference's layout must contain versionName, as the view is used without a null
        // check.
        TextView version = (TextView)view.findViewById(R.id.versionName);
        try {
            // Flags of 0 request no extra package details; only versionName is read.
            final PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            final String versionName = pinfo.versionName;
            version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            String tag = TAG;
            e.getLocalizedMessage();
            PBLog.warning();
        }

    }
}
