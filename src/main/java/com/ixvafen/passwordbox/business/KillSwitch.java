package com.ixvafen.passwordbox.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Compares the installed version (major.minor.subMinor, anything after a "-" is ignored)
 * with the minimum version stored in the preferences.
 */
@Singleton
public class KillSwitch {

    @Inject
    SharedPreferencesHelper preferencesHelper;

    @Inject
    public Context context;

    public String storedVersion;

    /**
     * Built through field injection, so context and preferencesHelper are still null while this
     * constructor runs.
     */
    public KillSwitch() {
        PBLog.info();
    }

    /**
     * The upgrade button handler of the kill-switch alert; KillSwitch$UpgradeClickListener does the work.
     */
    public class DefaultDialogListener extends KillSwitch$UpgradeClickListener {
        public DefaultDialogListener(Context context, DialogInterface.OnCancelListener cancelListener) {
            super(KillSwitch.this, context, cancelListener);
        }
    }

    /**
     * @return whether the kill switch is engaged or not.
     */
    public final boolean isKillSwitchEngaged() {
        // When no minimum version is stored, the saved flag is returned unchanged.
        boolean currentDisabled = preferencesHelper.prefs.getBoolean("pref_kill_switch_engaged", false);

        String minVersion = preferencesHelper.prefs.getString("pref_min_version", "");
        if (minVersion.length() > 0) {
            // Starts out engaged. A parse error, a missing package or an empty version leaves it
            // engaged.
            boolean isLesser = true;

            try {
                String[] minV = minVersion.split("\\.");
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String appVersionName = "";

                if (null != pi && "com.ixvafen.passwordbox".equals(pi.packageName)) {
                    appVersionName = pi.versionName;
                } else {
                    // fall back to a known version when the package info is missing or not ours
                    appVersionName = "1.8.4";
                }

                // The suffix is dropped, so "2.1.0-beta" becomes "2.1.0".
                if (appVersionName.contains("-")) {
                    appVersionName = appVersionName.substring(0, appVersionName.indexOf("-"));
                }
                String[] actualV = appVersionName.split("\\.");

                if (minV.length <= 0 || actualV.length <= 0) {
                    throw new KillSwitch$VersionCheckException(String.format(
                            "Exception while attempting to compare minVersion \"%s\", actualVersion\"%s\".",
                            minVersion, pi.versionName));
                }

                // Compares part by part over the minimum's length, and missing installed parts
                // count as 0. Min "2.1.1" against installed "2.1" stays engaged; min "2.1" against
                // "2.1.5" does not.
                for (int i = 0; i < minV.length; i++) {

                    Integer imin = new Integer(minV[i]);
                    Integer iactual = 0;
                    if (i < actualV.length) {
                        iactual = new Integer(actualV[i]);
                    }

                    if (imin > iactual) {
                        // The minimum version is above the installed one
                        break;
                    } else if (imin < iactual) {
                        // The version must be less, since not equal
                        isLesser = false;
                        break;
                    } else if (i == minV.length - 1) {
                        // Every part is equal
                        isLesser = false;
                    }
                }
            } catch (NumberFormatException | PackageManager.NameNotFoundException | KillSwitch$VersionCheckException e) {
                PBLog.trace();
            }
            currentDisabled = isLesser;

            // The result is saved, so the flag returned when no minimum is set reflects the last
            // comparison.
            preferencesHelper.prefs.edit().putBoolean("pref_kill_switch_engaged", currentDisabled).commit();
        }

        return currentDisabled;
    }
}
