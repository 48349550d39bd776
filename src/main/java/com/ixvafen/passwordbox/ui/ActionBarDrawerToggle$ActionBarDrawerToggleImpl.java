/*
 * Version-specific strategy for the action bar up indicator; each setter takes an opaque state
 * object and returns the one the caller should keep.
 */
package com.ixvafen.passwordbox.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;

interface ActionBarDrawerToggle$ActionBarDrawerToggleImpl {
    Drawable getThemeUpIndicator(Activity activity);

    Object setActionBarUpIndicator(Object obj, Activity activity, Drawable drawable, int i);

    Object setActionBarDescription(Object obj, Activity activity, int i);
}
