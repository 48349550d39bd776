/*
 * Lets a host supply the theme up indicator in place of the version-specific lookup.
 */
package com.ixvafen.passwordbox.ui;

import android.graphics.drawable.Drawable;

public interface ActionBarDrawerToggle$Delegate {
    Drawable getThemeUpIndicator();
}
