package com.ixvafen.passwordbox.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixvafen.passwordbox.tools.PBLog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Analytics over Mixpanel. Events are sent only once tracking is enabled (when the member's cohort
 * is known), unless the user opted out, and only to a configured Mixpanel project: with the
 * placeholder token no Mixpanel instance is ever created, so nothing leaves the device. The
 * Mixpanel instance is created on first use, since creating it already talks to its servers.
 *
 * The stored properties are the member's cohort, kept as JSON in the default preferences under
 * "cohortString". The super properties are added to every event.
 */
@Singleton
public class AnalyticsToolbox {
    static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final String PLACEHOLDER_TOKEN_PREFIX = "YOUR_";

    private static final String KEY_COHORT = "cohortString";
    private static final String KEY_DISTINCT_ID = "pref_analytics_distinct_id";
    private static final String KEY_LAST_ALIVE_SIGNAL = "pref_last_alive_signal_time";
    private static final long ALIVE_SIGNAL_INTERVAL_MS = 24L * 60L * 60L * 1000L;
    private static final String PLATFORM = "android";

    public static boolean optedOut;
    public static boolean trackingEnabled;

    private static AnalyticsToolbox instance;
    private static final JSONObject superProperties = new JSONObject();

    public final Context context;

    @Inject
    public AnalyticsToolbox(Context context) {
        this.context = context;
        instance = this;
    }

    /**
     * The toolbox of the object graph, or null before it was created.
     */
    public static AnalyticsToolbox getInstance() {
        return instance;
    }

    /**
     * The Mixpanel instance, created on first use; null while events must not be sent.
     */
    static MixpanelAPI getMixpanel(Context context) {
        if (!trackingEnabled || optedOut || MIXPANEL_TOKEN.startsWith(PLACEHOLDER_TOKEN_PREFIX)) {
            return null;
        }
        return MixpanelAPI.getInstance(context.getApplicationContext(), MIXPANEL_TOKEN);
    }

    public static void ensureInitialized() {
        if (instance != null) {
            getMixpanel(instance.context);
        }
    }

    //
    // Events
    //

    public static void sendSignal(Context context, String name, JSONObject properties) {
        MixpanelAPI mixpanel = getMixpanel(context);
        if (mixpanel == null) {
            PBLog.d();
            return;
        }
        JSONObject all = new JSONObject();
        try {
            synchronized (superProperties) {
                copy(superProperties, all);
            }
            if (properties != null) {
                copy(properties, all);
            }
        } catch (JSONException e) {
            PBLog.logException(e);
        }
        mixpanel.track(name, all);
    }

    public static void sendEvent(Context context, String name, Props properties) {
        sendSignal(context, name, properties);
    }

    public static void trackEvent(Context context, String name, JSONObject properties) {
        sendSignal(context, name, properties);
    }

    public final void trackEvent(String name) {
        sendSignal(context, name, null);
    }

    public final void trackLoginAttempt(boolean succeeded) {
        sendSignal(context, "Attempted login", new Props("succeeded", succeeded));
    }

    /**
     * Sends the alive signal and records when it was sent.
     */
    public final void sendImAlive(Context context, boolean loggedIn) {
        boolean sent = getMixpanel(context) != null;
        sendSignal(context, "Mobile app alive", new Props("logged_in", loggedIn));
        if (sent) {
            preferences(context).edit().putLong(KEY_LAST_ALIVE_SIGNAL, System.currentTimeMillis()).commit();
        }
    }

    /**
     * The alive signal is due once a day.
     */
    public static boolean isAliveSignalDue(Context context) {
        long last = preferences(context).getLong(KEY_LAST_ALIVE_SIGNAL, 0L);
        return System.currentTimeMillis() - last >= ALIVE_SIGNAL_INTERVAL_MS;
    }

    /**
     * Keeps the member's reward state as super properties.
     */
    public final void trackRewards(int passwordsGranted, List<String> completedRewards) {
        try {
            synchronized (superProperties) {
                superProperties.put("reward_password_count", passwordsGranted);
                superProperties.put("completed_rewards", completedRewards == null ? new JSONArray() : new JSONArray(completedRewards));
            }
        } catch (JSONException e) {
            PBLog.logException(e);
        }
    }

    //
    // Identity
    //

    public final void identifyUser(String distinctId) {
        preferences(context).edit().putString(KEY_DISTINCT_ID, distinctId).commit();
        MixpanelAPI mixpanel = getMixpanel(context);
        if (mixpanel != null) {
            mixpanel.identify(distinctId);
            mixpanel.getPeople().identify(distinctId);
        }
    }

    /**
     * Mixpanel's distinct id when Mixpanel is in use; otherwise the id of this install, made once
     * and kept in the preferences.
     */
    public static String getDistinctId(Context context) {
        MixpanelAPI mixpanel = getMixpanel(context);
        if (mixpanel != null) {
            return mixpanel.getDistinctId();
        }
        SharedPreferences prefs = preferences(context);
        String distinctId = prefs.getString(KEY_DISTINCT_ID, null);
        if (TextUtils.isEmpty(distinctId)) {
            distinctId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DISTINCT_ID, distinctId).commit();
        }
        return distinctId;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPlatform(Context context) {
        return PLATFORM;
    }

    //
    // Properties
    //

    public static void setSuperProperty(Context context, String key, String value) {
        try {
            synchronized (superProperties) {
                superProperties.put(key, value);
            }
        } catch (JSONException e) {
            PBLog.logException(e);
        }
    }

    public static void updateLocaleProperties(Context context) {
        Locale locale = Locale.getDefault();
        setSuperProperty(context, "locale", locale.toString());
        setSuperProperty(context, "language", locale.getLanguage());
    }

    /**
     * A property of the stored cohort, or null.
     */
    public static Object getStoredProperty(Context context, String key) {
        return storedProperties(context).opt(key);
    }

    public static void setStoredProperty(Context context, String key, Object value) {
        JSONObject stored = storedProperties(context);
        try {
            stored.put(key, value);
        } catch (JSONException e) {
            PBLog.logException(e);
            return;
        }
        preferences(context).edit().putString(KEY_COHORT, stored.toString()).commit();
    }

    private static JSONObject storedProperties(Context context) {
        String cohort = preferences(context).getString(KEY_COHORT, null);
        if (!TextUtils.isEmpty(cohort)) {
            try {
                return new JSONObject(cohort);
            } catch (JSONException e) {
                PBLog.logException(e);
            }
        }
        return new JSONObject();
    }

    /**
     * The device's properties: sent as the cohort of a new member and to the background page.
     */
    public static JSONObject buildDeviceProperties(Context context) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("p", getPlatform(context));
            properties.put("os_version", Build.VERSION.RELEASE);
            properties.put("device_manufacturer", Build.MANUFACTURER);
            properties.put("device_model", Build.MODEL);
            properties.put("locale", Locale.getDefault().toString());
            try {
                properties.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                PBLog.logException(e);
            }
        } catch (JSONException e) {
            PBLog.logException(e);
        }
        return properties;
    }

    /**
     * The properties describing an asset for an event; null arguments are left out.
     */
    public static JSONObject buildAssetContext(String contextPackageName, String viewContext, String websiteUrl, String assetTitle) {
        return new Props("context_package_name", contextPackageName, "view_context", viewContext,
                "website_url", websiteUrl, "asset_title", assetTitle);
    }

    //
    // Domains
    //

    /**
     * The host of the URL, lower case and without "www."; the scheme is optional. "" when there
     * is none.
     */
    public static String extractDomain(String url) {
        if (url == null) {
            return "";
        }
        String value = url.trim().toLowerCase(Locale.US);
        if (!value.contains("://")) {
            value = "http://" + value;
        }
        String host = Uri.parse(value).getHost();
        if (host == null) {
            return "";
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    public static String getDomain(String url) {
        return extractDomain(url);
    }

    //
    // Helpers
    //

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
