/*
 * Indicator strategy used from API 11 on. Each method forwards to ActionBarDrawerToggleHoneycomb,
 * which reads the theme attribute or sets the action bar indicator, and which builds the state
 * object on first use.
 */
package com.ixvafen.passwordbox.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;

class ActionBarDrawerToggle$ActionBarDrawerToggleImplHC implements ActionBarDrawerToggle$ActionBarDrawerToggleImpl {
    private ActionBarDrawerToggle$ActionBarDrawerToggleImplHC() {
    }

    ActionBarDrawerToggle$ActionBarDrawerToggleImplHC(byte b) {
        this();
    }

    @Override
    public final Drawable getThemeUpIndicator(Activity activity) {
        return ActionBarDrawerToggleHoneycomb.getThemeUpIndicator(activity);
    }

    @Override
    public final Object setActionBarUpIndicator(Object info, Activity activity, Drawable upDrawable, int contentDescRes) {
        // The state object is passed through and returned, so the reflection lookup in
        // SetIndicatorInfo happens once and is then reused.
        return ActionBarDrawerToggleHoneycomb.setIndicatorDrawable(info, activity, upDrawable, contentDescRes);
    }

    @Override
    public final Object setActionBarDescription(Object info, Activity activity, int contentDescRes) {
        return ActionBarDrawerToggleHoneycomb.setIndicatorContentDescription(info, activity, contentDescRes);
    }
}
