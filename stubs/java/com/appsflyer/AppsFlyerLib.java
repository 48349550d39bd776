/*
 * Stand-in for the AppsFlyer ad attribution SDK, which no registry serves. Written for this project:
 * plain, it tracks and sends nothing.
 */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
    }
}
