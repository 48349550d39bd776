/*
 * Static helpers behind the API 11+ indicator strategy. Both setters create a SetIndicatorInfo on
 * the first call and return it for the caller to keep. They apply the change through the reflected
 * ActionBar methods or, without those, the home ImageView. getThemeUpIndicator reads
 * homeAsUpIndicator from the activity's theme.
 */
package com.ixvafen.passwordbox.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

class ActionBarDrawerToggleHoneycomb {
    private static final int[] THEME_ATTRS = new int[]{android.R.attr.homeAsUpIndicator};

    public static Object setIndicatorDrawable(Object info, Activity activity, Drawable drawable, int contentDescRes) {
        if (info == null) {
            info = new ActionBarDrawerToggleHoneycomb$SetIndicatorInfo(activity);
        }
        ActionBarDrawerToggleHoneycomb$SetIndicatorInfo sii = (ActionBarDrawerToggleHoneycomb$SetIndicatorInfo) info;
        if (sii.setHomeAsUpIndicatorMethod != null) {
            try {
                ActionBar actionBar = activity.getActionBar();
                sii.setHomeAsUpIndicatorMethod.invoke(actionBar, drawable);
                // Exceptions from either invoke are caught and ignored; if the first call succeeds
                // and the second throws, only the drawable changes.
                sii.setHomeActionContentDescriptionMethod.invoke(actionBar, contentDescRes);
            } catch (Exception ignored) {
            }
        } else if (sii.homeIcon != null) {
            sii.homeIcon.setImageDrawable(drawable);
        }
        return info;
    }

    public static Object setIndicatorContentDescription(Object info, Activity activity, int contentDescRes) {
        if (info == null) {
            info = new ActionBarDrawerToggleHoneycomb$SetIndicatorInfo(activity);
        }
        ActionBarDrawerToggleHoneycomb$SetIndicatorInfo sii = (ActionBarDrawerToggleHoneycomb$SetIndicatorInfo) info;
        // This checks the drawable method, not the description method; when only the ImageView
        // route exists, no description is set.
        if (sii.setHomeAsUpIndicatorMethod != null) {
            try {
                ActionBar actionBar = activity.getActionBar();
                sii.setHomeActionContentDescriptionMethod.invoke(actionBar, contentDescRes);
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    public static Drawable getThemeUpIndicator(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(THEME_ATTRS);
        Drawable result = a.getDrawable(0);
        // The Drawable has already been read, so the TypedArray can be recycled.
        a.recycle();
        return result;
    }
}
