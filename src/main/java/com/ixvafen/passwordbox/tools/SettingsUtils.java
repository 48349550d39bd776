package com.ixvafen.passwordbox.tools;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the system settings the app depends on: whether its accessibility service (the 1-Tap
 * auto-filler) is enabled, and which input methods are enabled.
 */
public final class SettingsUtils {
    static final String AUTOFILLER_SERVICE_CLASS = "com.ixvafen.autofiller.PasswordBoxAccessibilityServiceImpl";

    private SettingsUtils() {
    }

    /**
     * Whether accessibility is switched on in the system settings.
     */
    public static boolean isSettingsAccessibilityEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }

    /**
     * The enabled accessibility services, as the system settings list them ("package/class"
     * entries separated by ':'); "" when there are none.
     */
    public static String getSettingsEnabledAccessibilityList(Context context) {
        String list = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return list == null ? "" : list;
    }

    /**
     * Whether accessibility is on and the app's auto-filler service is one of the enabled
     * services.
     */
    public static boolean isAutoFillerAccessibilityEnabled(Context context) {
        if (!isSettingsAccessibilityEnabled(context)) {
            return false;
        }
        for (String entry : TextUtils.split(getSettingsEnabledAccessibilityList(context), ":")) {
            ComponentName component = ComponentName.unflattenFromString(entry);
            if (component != null && component.getPackageName().equals(context.getPackageName())
                    && component.getClassName().equals(AUTOFILLER_SERVICE_CLASS)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAccessibilityEnabled(Context context) {
        return isAutoFillerAccessibilityEnabled(context);
    }

    public static boolean isPasswordBoxServiceEnabled(Context context) {
        return isAutoFillerAccessibilityEnabled(context);
    }

    /**
     * 1-Tap works through the auto-filler accessibility service.
     */
    public static boolean isOneTapEnabled(Context context) {
        return isAutoFillerAccessibilityEnabled(context);
    }

    /**
     * The package names of the enabled input methods.
     */
    public static List<String> getEnabledInputMethodPackages(Context context) {
        List<String> packages = new ArrayList<String>();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                packages.add(info.getPackageName());
            }
        }
        return packages;
    }
}
