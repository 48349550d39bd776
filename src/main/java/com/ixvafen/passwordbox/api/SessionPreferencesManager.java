package com.ixvafen.passwordbox.api;

import android.content.SharedPreferences;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.passwordbox.tools.AeSimpleSHA1;
import com.ixvafen.passwordbox.tools.PBLog;
import com.securepreferences.SecurePreferences;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds what the session needs to remember about the signed-in account: the email and the master
 * password check value in the secure preferences, and the key encryption key of the current
 * session in memory.
 * <p/>
 * The master password itself is never stored: "pref_general_pwd" holds its SHA-1 (hex), which
 * SessionManager.checkPassword compares against and which keys the local data for the auto login.
 */
@Singleton
public class SessionPreferencesManager {

    static final String PREF_EMAIL = "pref_email";
    static final String PREF_GENERAL_PWD = "pref_general_pwd";

    /**
     * Hex key encryption key of the current session; null until a login sets it.
     */
    public String kek;

    public final SecurePreferences securePreferences;
    public final SharedPreferences sharedPreferences;

    @Inject
    public SessionPreferencesManager(SecurePreferences securePreferences, SharedPreferences sharedPreferences) {
        this.securePreferences = securePreferences;
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * @return the email of the last signed-in account, or null
     */
    public String getEmail() {
        return securePreferences.getString(PREF_EMAIL, null);
    }

    /**
     * @return the stored check value of the master password (its SHA-1, hex), or null
     */
    public String getMasterPassword() {
        return securePreferences.getString(PREF_GENERAL_PWD, null);
    }

    public void setMasterPassword(String masterPassword) {
        try {
            securePreferences.edit().putString(PREF_GENERAL_PWD, AeSimpleSHA1.sha1Hex(masterPassword)).apply();
        } catch (NoSuchAlgorithmException e) {
            BugSenseHandler.sendException(e);
            PBLog.exception();
        } catch (UnsupportedEncodingException e) {
            BugSenseHandler.sendException(e);
            PBLog.exception();
        }
    }

    /**
     * Stores a new master password, after it was changed.
     */
    public void setPassword(String masterPassword) {
        setMasterPassword(masterPassword);
    }
}
