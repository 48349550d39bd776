/*
 * Turns a kill-switch JSON reply into preferences. It reads min_version and upgradeable and stores
 * them as pref_min_version and pref_app_upgradeable, which KillSwitch.isKillSwitchEngaged later
 * reads. A missing or mistyped key logs an error and returns before anything is written. A failure
 * reply is only logged.
 */
package com.ixvafen.passwordbox.business;

import android.content.Context;

import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class KillSwitch$KillSwitchMainCallback implements KillSwitchWebGetJSONTask.Callback {

    Context context;

    public KillSwitch$KillSwitchMainCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject result) {
        KillSwitch$KillSwitchData killSwitchData;
        try {
            killSwitchData = new KillSwitch$KillSwitchData(result.getString("min_version"), result.getInt("upgradeable"));
        } catch (JSONException e) {
            PBLog.error();
            return;
        }
        String.format("kill switch data = %s - %d", killSwitchData.minVersion, Integer.valueOf(killSwitchData.upgradeable));
        PBLog.info();

        SharedPreferencesHelper preferencesHelper = new SharedPreferencesHelper(context);
        preferencesHelper.prefs.edit().putString("pref_min_version", killSwitchData.minVersion).commit();
        // Example: an upgradeable value of 1 stores true; 0 or any negative value stores false.
        boolean updateable = killSwitchData.upgradeable > 0;
        preferencesHelper.prefs.edit().putBoolean("pref_app_upgradeable", updateable).commit();
    }

    @Override
    public void onFailure() {
        PBLog.warn();
    }
}
