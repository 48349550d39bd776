package com.ixvafen.passwordbox.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixvafen.passwordbox.ui.preference.Update1TapAppsPreference;
import com.securepreferences.SecurePreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's settings and flags. They live in the default shared preferences, the ones the
 * settings screen edits; the PIN code and the password generator settings live in the encrypted
 * preferences file.
 */
@Singleton
public class SharedPreferencesHelper {
    private static final String SECURE_PREFERENCES_FILE = "PasswordBoxedPreferences";

    private static final String KEY_KILL_SWITCH_ACTIVATED = "pref_kill_switch_activated";
    private static final String KEY_UNLOCK_FINGERPRINT = "pref_unlock_fingerprint";
    private static final String KEY_USE_PIN_CODE = "pref_use_pin_code";
    private static final String KEY_PIN_CODE = "pref_pin_code";
    private static final String KEY_LAST_UNLOCK_TIME = "pref_last_unlock_time";
    private static final String KEY_REDIRECT_TO_SIGN_IN_ON_RESUME = "pref_redirect_to_sign_in_on_resume";
    private static final String KEY_AUTOLOGIN_ALLOWED = "pref_autologin_allowed";
    private static final String KEY_LOGIN_COUNT = "pref_login_count";
    private static final String KEY_LOGIN_TYPE = "pref_login_type";
    private static final String KEY_TUTORIAL_STATE = "pref_tutorial_state";
    private static final String KEY_OVERLAY_TUTORIAL_STATE = "pref_overlay_tutorial_state";
    private static final String KEY_AUTOFILLER_TUTORIAL_DISPLAYED = "pref_autofiller_tutorial_displayed";
    private static final String KEY_PROMOTE_REWARDS = "pref_get_promote_rewards";
    private static final String KEY_SYNC_DIALOG_DISPLAYED = "pref_sync_dialog_displayed";
    private static final String KEY_SELECTED_USERNAME_INDEX = "pref_selected_username_index";
    private static final String KEY_ACCOUNT_USERNAMES = "pref_account_usernames";
    private static final String KEY_1TAP_UPDATE_SETTINGS = "pref_1tap_update_settings";
    private static final String KEY_1TAP_LOG_TO_3RD_PARTY_APPS = "pref_1tap_log_to_3rd_party_apps";
    private static final String KEY_PASSWORD_VISIBILITY = "pref_password_visibility";

    /**
     * The default shared preferences. The three names are the same object.
     */
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;
    public final SharedPreferences sharedPreferences;

    /**
     * The encrypted preferences file.
     */
    public final SecurePreferences securePrefs;

    private static Context secureContext;
    private static SecurePreferences secureCache;

    @Inject
    public SharedPreferencesHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        preferences = prefs;
        sharedPreferences = prefs;
        securePrefs = getSecurePreferences(context.getApplicationContext());
    }

    /**
     * Opening the encrypted file derives its key, which is slow, so one instance is kept per
     * application.
     */
    private static synchronized SecurePreferences getSecurePreferences(Context appContext) {
        if (secureCache == null || secureContext != appContext) {
            secureCache = new SecurePreferences(appContext, SECURE_PREFERENCES_FILE);
            secureContext = appContext;
        }
        return secureCache;
    }

    public final void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public final boolean isKillSwitchActivated() {
        return prefs.getBoolean(KEY_KILL_SWITCH_ACTIVATED, false);
    }

    public final void setKillSwitchActivated(boolean activated) {
        prefs.edit().putBoolean(KEY_KILL_SWITCH_ACTIVATED, activated).commit();
    }

    public final boolean isFingerprintUnlockEnabled() {
        return prefs.getBoolean(KEY_UNLOCK_FINGERPRINT, false);
    }

    public final void setFingerprintUnlock(boolean enabled) {
        prefs.edit().putBoolean(KEY_UNLOCK_FINGERPRINT, enabled).commit();
    }

    public final boolean isPinCodeEnabled() {
        return prefs.getBoolean(KEY_USE_PIN_CODE, false);
    }

    public final void setPinCodeEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_USE_PIN_CODE, enabled).commit();
    }

    public final String getPinCode() {
        return securePrefs.getString(KEY_PIN_CODE, "");
    }

    public final void setPinCode(String pinCode) {
        securePrefs.edit().putString(KEY_PIN_CODE, pinCode).commit();
    }

    /**
     * The PIN unlocks the app only when it is switched on and a code is stored.
     */
    public final boolean isPinCodeConfigured() {
        return isPinCodeEnabled() && !TextUtils.isEmpty(getPinCode());
    }

    public final void updateLastUnlockTime() {
        prefs.edit().putLong(KEY_LAST_UNLOCK_TIME, System.currentTimeMillis()).commit();
    }

    public final boolean isRedirectToSignInOnResume() {
        return prefs.getBoolean(KEY_REDIRECT_TO_SIGN_IN_ON_RESUME, false);
    }

    public final void clearRedirectToSignInOnResume() {
        prefs.edit().putBoolean(KEY_REDIRECT_TO_SIGN_IN_ON_RESUME, false).commit();
    }

    public final boolean isAutoLoginAllowed() {
        return prefs.getBoolean(KEY_AUTOLOGIN_ALLOWED, true);
    }

    public final int getLoginCount() {
        return prefs.getInt(KEY_LOGIN_COUNT, 0);
    }

    /**
     * The authentication token scheme tried first at login: 1 is scheme version 0, any other
     * value the default derivation.
     */
    public final int getLoginType() {
        return prefs.getInt(KEY_LOGIN_TYPE, 0);
    }

    /**
     * Progress of the first-run tutorial: 0 and 1 before the first password, 2 with one
     * password, 3 once done.
     */
    public final int getTutorialState() {
        return prefs.getInt(KEY_TUTORIAL_STATE, 0);
    }

    public final void setTutorialState(int state) {
        prefs.edit().putInt(KEY_TUTORIAL_STATE, state).commit();
    }

    /**
     * State of the 1-Tap overlay tutorial; -1 until it was first shown.
     */
    public final int getOverlayTutorialState() {
        return prefs.getInt(KEY_OVERLAY_TUTORIAL_STATE, -1);
    }

    public final void setOverlayTutorialState(int state) {
        prefs.edit().putInt(KEY_OVERLAY_TUTORIAL_STATE, state).commit();
    }

    public final boolean isAutofillTutorialDisplayed() {
        return prefs.getBoolean(KEY_AUTOFILLER_TUTORIAL_DISPLAYED, false);
    }

    public final void setAutofillTutorialDisplayed() {
        prefs.edit().putBoolean(KEY_AUTOFILLER_TUTORIAL_DISPLAYED, true).commit();
    }

    public final boolean isPromoteRewardsEnabled() {
        return prefs.getBoolean(KEY_PROMOTE_REWARDS, false);
    }

    public final void enablePromoteRewards() {
        prefs.edit().putBoolean(KEY_PROMOTE_REWARDS, true).commit();
    }

    public final void setSyncDialogDisplayed(boolean displayed) {
        prefs.edit().putBoolean(KEY_SYNC_DIALOG_DISPLAYED, displayed).commit();
    }

    /**
     * Index of the default username in the account's username list; 0 is the account email.
     */
    public final int getSelectedUsernameIndex() {
        return prefs.getInt(KEY_SELECTED_USERNAME_INDEX, 0);
    }

    public final void setSelectedUsernameIndex(int index) {
        prefs.edit().putInt(KEY_SELECTED_USERNAME_INDEX, index).commit();
    }

    /**
     * The account's username list as DefaultUsername stores it; null when none is stored.
     */
    public final String getAccountUsername() {
        return prefs.getString(KEY_ACCOUNT_USERNAMES, null);
    }

    /**
     * A null value removes the stored list.
     */
    public final void setAccountUsername(String usernames) {
        if (usernames == null) {
            remove(KEY_ACCOUNT_USERNAMES);
        } else {
            prefs.edit().putString(KEY_ACCOUNT_USERNAMES, usernames).commit();
        }
    }

    /**
     * Stored by constant name, as Update1TapAppsPreference reads it; AT_ANY_TIME when unset.
     */
    public final Update1TapAppsPreference.AutoUpdate1TapApps getAutoUpdate1TapApps() {
        return Update1TapAppsPreference.AutoUpdate1TapApps.valueOf(
                prefs.getString(KEY_1TAP_UPDATE_SETTINGS, Update1TapAppsPreference.AutoUpdate1TapApps.AT_ANY_TIME.name()));
    }

    public final void setUpdate1TapSettings(String setting) {
        prefs.edit().putString(KEY_1TAP_UPDATE_SETTINGS, setting).commit();
    }

    public final boolean isLogTo3rdPartyApps() {
        return prefs.getBoolean(KEY_1TAP_LOG_TO_3RD_PARTY_APPS, true);
    }

    public final boolean isPasswordVisible() {
        return prefs.getBoolean(KEY_PASSWORD_VISIBILITY, false);
    }
}
