/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.sdk.pass), a vendor library for a device's
 * fingerprint sensor that no registry serves. Written for this project: the listener types the app
 * implements, and a plain sensor that exists only when a test sets Spass.fingerprintHardware. Tests
 * may also set whether a finger is registered and the status the next identification reports.
 * Listener calls are posted to the main looper, as the sensor's results would be.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpassFingerprint {

    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
    public static final int STATUS_SENSOR_FAILED = 7;
    public static final int STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS = 100;

    /**
     * Whether a finger is registered on the sensor. Tests may set it; registerFinger sets it.
     */
    public static boolean registeredFinger = false;

    /**
     * The status the next identification reports. Tests may set it.
     */
    public static int identifyStatus = STATUS_AUTHENTIFICATION_SUCCESS;

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    public interface RegisterListener {
        void onFinished();
    }

    public SpassFingerprint(Context context) {
        if (!Spass.fingerprintHardware) {
            throw new IllegalStateException("Fingerprint Service is not supported in the platform.");
        }
    }

    public boolean hasRegisteredFinger() {
        return registeredFinger;
    }

    public void startIdentifyWithDialog(Context context, final IdentifyListener listener, boolean enablePassword) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
                listener.onStarted();
                listener.onFinished(registeredFinger ? identifyStatus : STATUS_SENSOR_FAILED);
            }
        });
    }

    public void registerFinger(Context context, final RegisterListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                registeredFinger = true;
                listener.onFinished();
            }
        });
    }
}
