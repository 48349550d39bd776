/*
 * A Robolectric shadow written for this project, for the host only: Robolectric's shadows of TabHost
 * and its TabSpec keep the tabs in lists of their own, add each indicator to the TabHost itself and
 * never show or hide a tab's content, so a tab could not be chosen and every tab's content showed at
 * once. These two take their place and add nothing, so the platform's TabHost code runs, as on a device.
 */
package com.ixvafen.stubs.robolectric;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowPlatformTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowPlatformTabSpec {
    }
}
