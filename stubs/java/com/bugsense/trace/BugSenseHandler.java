/*
 * Stand-in for the BugSense crash reporting SDK, which no registry serves. Written for this project:
 * plain, it sends nothing; it writes what it is given to the device log.
 */
package com.bugsense.trace;

import android.util.Log;

public class BugSenseHandler {

    private static final String TAG = "BugSense";

    public static void sendException(Exception exception) {
        Log.w(TAG, "exception", exception);
    }

    public static void sendExceptionMessage(String key, String value, Exception exception) {
        Log.w(TAG, key + ": " + value, exception);
    }

    public static void sendEvent(String event) {
        Log.i(TAG, event);
    }

    public static void addCrashExtraData(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.i(TAG, breadcrumb);
    }
}
