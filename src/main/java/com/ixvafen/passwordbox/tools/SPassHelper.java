package com.ixvafen.passwordbox.tools;

import android.content.Context;

import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

/**
 * Fingerprint unlock through the Samsung Pass SDK. Every check answers false when the SDK or the
 * sensor is not there.
 */
public final class SPassHelper {

    private SPassHelper() {
    }

    /**
     * Whether the device has a fingerprint sensor usable through Samsung Pass.
     */
    public static boolean isSpassAvailable(Context context) {
        try {
            Spass spass = new Spass();
            spass.initialize(context);
            return spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
        } catch (Exception e) {
            PBLog.logException(e);
            return false;
        }
    }

    public static boolean isFingerprintSupported(Context context) {
        return isSpassAvailable(context);
    }

    /**
     * Whether the user registered at least one finger on the sensor.
     */
    public static boolean hasRegisteredFingerprint(Context context) {
        if (!isSpassAvailable(context)) {
            return false;
        }
        try {
            return new SpassFingerprint(context).hasRegisteredFinger();
        } catch (Exception e) {
            PBLog.logException(e);
            return false;
        }
    }

    public static boolean hasRegisteredFingerprints(Context context) {
        return hasRegisteredFingerprint(context);
    }

    /**
     * Starts the identification dialog; the Samsung backup password is accepted too. The listener
     * gets the result.
     */
    public static void identifyFingerprint(Context context, SpassFingerprint.IdentifyListener listener) {
        new SpassFingerprint(context).startIdentifyWithDialog(context, listener, true);
    }

    /**
     * Opens the sensor's finger registration; the listener is called when it ends.
     */
    public static void registerFingerprint(Context context, SpassFingerprint.RegisterListener listener) {
        new SpassFingerprint(context).registerFinger(context, listener);
    }
}
