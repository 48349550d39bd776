/*
 * Stand-in for the Crashlytics crash reporting SDK, which no registry serves. Written for this
 * project: plain, it records and sends nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
