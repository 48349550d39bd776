/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.sdk.pass), a vendor library for a device's
 * fingerprint sensor that no registry serves. Written for this project: the listener types the app
 * implements.
 */
package com.samsung.android.sdk.pass;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    public interface RegisterListener {
        void onFinished();
    }
}
