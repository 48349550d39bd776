/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.sdk.pass), a vendor library for a device's
 * fingerprint sensor that no registry serves. Written for this project: a plain device with NO
 * fingerprint hardware, unless a test sets Spass.fingerprintHardware to true.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {

    public static final int DEVICE_FINGERPRINT = 0;

    /**
     * Whether the device has a fingerprint sensor. Tests may set it.
     */
    public static boolean fingerprintHardware = false;

    private boolean initialized;

    public void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        initialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        if (!initialized) {
            throw new IllegalStateException("Spass is not initialized");
        }
        return type == DEVICE_FINGERPRINT && fingerprintHardware;
    }
}
