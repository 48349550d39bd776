/*
 * Keeps the username chosen for the signed-in account. A list of usernames is serialized,
 * Base64-encoded and stored in one preference string prefixed by the Base64 of the account email,
 * and a stored index selects one of them. getUsername caches its answer together with the email it
 * was computed for, and rebuilds it when either is missing or the account changes, reading the
 * list through loadUsernames. saveUsernames writes the same format.
 */
package com.ixvafen.passwordbox.preference;

import android.text.TextUtils;
import android.util.Base64;

import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DefaultUsername {
    private static final String TAG = DefaultUsername.class.getSimpleName();

    public String cachedUsername = null;
    /**
     * Account email the cached username was computed for; a mismatch with the session's email
     * forces a recompute.
     */
    private String cachedEmail = null;

    SharedPreferencesHelper preferences;
    SessionManager sessionManager;

    @Inject
    public DefaultUsername(final SharedPreferencesHelper preferences, SessionManager sessionManager) {
        this.preferences = preferences;
        this.sessionManager = sessionManager;
    }

    public final String getUsername() {

        // An empty cache counts as unset, so lookups that came up empty are retried on every call;
        // a cache made for another account is not used.
        String accountEmail = sessionManager.getAccountEmail();
        if (cachedUsername == null || cachedUsername.equalsIgnoreCase("") || !TextUtils.equals(accountEmail, cachedEmail)) {
            cachedEmail = accountEmail;
            int index = preferences.getSelectedUsernameIndex();
            String prefs = preferences.getAccountUsername();

            // Index 0, or no stored list, means the account email itself is the username. The
            // cache is cleared so the next call checks again.
            if (accountEmail != null && (index == 0 || prefs == null)) {
                cachedUsername = null;
                return sessionManager.getAccountEmail();
            }

            if (accountEmail == null || index < 0 || prefs == null) {
                cachedUsername = "";
            } else {
                // Example: index 2 with stored list [a, b, c] gives c; index 3 with the same list
                // is out of range and gives the empty string.
                ArrayList<String> usernames = loadUsernames(accountEmail);
                if (usernames == null || index >= usernames.size()) {
                    cachedUsername = "";
                } else {
                    cachedUsername = usernames.get(index);
                }
            }
        }

        return cachedUsername;
    }

    public final ArrayList<String> loadUsernames(String accountEmail) {
        final String prefs = preferences.getAccountUsername();

        // accountEmail must be non-null, since its bytes are encoded before any check runs. The
        // prefix ties the stored list to one account, and it only matches if saveUsernames used
        // the same Base64 flags.
        String accountHash = Base64.encodeToString(accountEmail.getBytes(), Base64.DEFAULT);
        if (!TextUtils.isEmpty(accountEmail) && !TextUtils.isEmpty(prefs) && prefs.startsWith(accountHash)) {
            try {
                final String prefsData = prefs.substring(accountHash.length());
                final byte[] data = Base64.decode(prefsData, Base64.DEFAULT);
                final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                final ObjectInputStream ois = new ObjectInputStream(bis);
                return (java.util.ArrayList<String>) ois.readObject();
            } catch (final Exception e) {
                PBLog.logCaught();
                // Data that cannot be decoded is cleared from preferences before null is returned.
                preferences.setAccountUsername(null);
            }
        }
        return null;
    }

    public final boolean saveUsernames(String accountEmail, ArrayList<String> usernames) {
        boolean result = false;
        // A null email stores nothing, clears any saved list and returns false. Otherwise true
        // means the encoded list was written.
        if (accountEmail != null) {
            ByteArrayOutputStream bos = null;
            ObjectOutputStream oos = null;
            try {
                bos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(bos);
                oos.writeObject(usernames);
                oos.close();
                bos.flush();
                String prefsData = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

                String prefs = prefsData;
                if (!TextUtils.isEmpty(prefsData)) {
                    String accountHash = Base64.encodeToString(accountEmail.getBytes(), Base64.DEFAULT);
                    prefs = accountHash + prefsData;
                }

                preferences.setAccountUsername(prefs);
                result = true;
            } catch (final Exception e) {
                PBLog.logException();
            }
        } else {
            preferences.setAccountUsername(null);
        }
        return result;
    }
}
