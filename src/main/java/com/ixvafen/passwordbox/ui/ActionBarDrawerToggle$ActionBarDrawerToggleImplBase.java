/*
 * No-op version of the indicator strategy, which ActionBarDrawerToggle picks below API 11: it
 * reports no theme indicator and returns the state object unchanged.
 */
package com.ixvafen.passwordbox.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;

class ActionBarDrawerToggle$ActionBarDrawerToggleImplBase implements ActionBarDrawerToggle$ActionBarDrawerToggleImpl {
    private ActionBarDrawerToggle$ActionBarDrawerToggleImplBase() {
    }

    /**
     * Calls the private constructor; ActionBarDrawerToggle creates the instance through this
     * overload with (byte) 0.
     */
    ActionBarDrawerToggle$ActionBarDrawerToggleImplBase(byte b) {
        this();
    }

    @Override
    public final Drawable getThemeUpIndicator(Activity activity) {
        return null;
    }

    @Override
    public final Object setActionBarUpIndicator(Object o, Activity activity, Drawable upDrawable, int contentDescRes) {
        return o;
    }

    @Override
    public final Object setActionBarDescription(Object o, Activity activity, int contentDescRes) {
        return o;
    }
}
