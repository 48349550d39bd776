/*
 * Watches the system's enabled-accessibility-services setting and, a few seconds after each
 * change, records whether the app's autofiller accessibility service is enabled as an analytics
 * super property. All the work happens in the constructor, which registers a ContentObserver for
 * that setting and an empty accessibility state listener. Nothing here unregisters either of them.
 */
package com.ixvafen.passwordbox.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SettingsUtils;
import com.ixvafen.passwordbox.tools.ThreadUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AccessibilityMonitorService {

    static final String TAG = AccessibilityMonitorService.class.getSimpleName()   ;

    Context context;

    @Inject
    public AccessibilityMonitorService(Context context) {
        this.context = context ;

        // First, a ContentObserver to observe changes in the enabled accessibility services setting
        ContentObserver accessibilitySettingsContentObserver = new ContentObserver(new Handler(Looper.myLooper())){
            @Override
            public void onChange(boolean selfChange, final Uri uri) {
                String changeMessage = "AcessibilitySettingsContentObserver onChange: " + uri.toString();
                PBLog.d();
                // Runs 3000 ms later and reads the accessibility state at that time, not at the
                // moment the change arrived.
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String autoFillerMessage = "isAutoFillerAccessibilityEnabled: " + Boolean.toString(SettingsUtils.isAutoFillerAccessibilityEnabled(AccessibilityMonitorService.this.context));
                        String settingsMessage = "isSettingsAccessibilityEnabled: " + Boolean.toString(SettingsUtils.isSettingsAccessibilityEnabled(AccessibilityMonitorService.this.context));
                        String listMessage = "settingsEnabledAccessibilityList: " + SettingsUtils.getSettingsEnabledAccessibilityList(AccessibilityMonitorService.this.context);
                        // Only the autofiller flag reaches analytics, stored as the text "true" or
                        // "false" under 1_tap_sys_setting_enabled.
                        AnalyticsToolbox.setSuperProperty(AccessibilityMonitorService.this.context, "1_tap_sys_setting_enabled", Boolean.toString(SettingsUtils.isAutoFillerAccessibilityEnabled(AccessibilityMonitorService.this.context)));
                    }
                }, 3000L);
            }
        };

        // false limits notifications to this exact setting URI, not to URIs below it.
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false, accessibilitySettingsContentObserver);

        // Second, an AccessibilityStateChangeListener. Nothing to do in it, everything is done in the onChange above.
        AccessibilityManager.AccessibilityStateChangeListener accessibilityStateChangeListener = new AccessibilityManager.AccessibilityStateChangeListener() {
            @Override
            public void onAccessibilityStateChanged(boolean enabled) {
            }
        };
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityManager.addAccessibilityStateChangeListener(accessibilityStateChangeListener);

    }
}
