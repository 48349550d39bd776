/*
 * Builds OverlayInfo objects stamped with the current resource orientation. The two factories
 * differ only in the two integers passed: 0 and 0 for an app overlay, 50 and the step number for a
 * tutorial one.
 */
package com.ixvafen.autofiller.model;

import android.content.Context;

public final class OverlayInfoBuilder {
    public static OverlayInfo createAppOverlay(final Context context, final String itemText, final String itemInfo) {
        return new OverlayInfo(itemText, context.getResources().getConfiguration().orientation, 0, 0, false, itemInfo);
    }

    public static OverlayInfo createTutorialOverlay(final Context context, final String itemText, final int stepNumber, final String itemInfo) {
        return new OverlayInfo(itemText, context.getResources().getConfiguration().orientation, 50, stepNumber, false, itemInfo);
    }
}
