/*
 * A Robolectric shadow written for this project, for the host only: RxJava 1 asks the JVM's system
 * class loader for android.os.Build$VERSION, whose copy there can't initialise outside the sandbox
 * (its SystemProperties natives are not bound), so every observeOn and merge failed with
 * NoClassDefFoundError. Here RxJava reads the sandbox's Build.VERSION, as on a device.
 */
package com.ixvafen.stubs.robolectric;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
