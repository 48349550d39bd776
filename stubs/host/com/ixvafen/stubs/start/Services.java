/*
 * The host's services (a stand-in for the part of Android's activity manager that runs them), written for
 * this project. Under Robolectric, startService only records the intent; this class gives each started
 * intent to its service, created on its first intent (an IntentService handles it on its own worker thread),
 * and destroys a service that stopped itself, as Android does. It also binds the app's accessibility service
 * once it is turned on in the device's settings. The start (Activities) and the tests run services with it.
 */
package com.ixvafen.stubs.start;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class Services {

    private final Application app;
    private final Map<Class<?>, Service> running = new LinkedHashMap<>();
    private int startId;

    public Services(Application app) {
        this.app = app;
    }

    /**
     * Runs what was started until nothing is left: each started intent goes to its service, the
     * services' worker threads finish their work, and what they post to the main thread runs.
     */
    public void run() {
        for (int round = 0; round < 200; round++) {
            idleWorkers();
            shadowOf(Looper.getMainLooper()).idle();
            idleWorkers();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                dropStopped();
                if (shadowOf(app).peekNextStartedService() == null) {
                    return;
                }
                continue;
            }
            start(next);
        }
        throw new IllegalStateException("the services keep starting one another");
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> type) {
        return (T) running.get(type);
    }

    /** Ends every service, as the end of the app's process does. */
    public void destroyAll() {
        for (Service service : running.values()) {
            service.onDestroy();
        }
        running.clear();
    }

    /**
     * The user turns the app's accessibility service on in the device's settings: accessibility is
     * on, the service is listed as enabled, and Android binds it (created, then connected).
     */
    public void accessibilityOn() {
        Intent bind = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        ServiceInfo info = app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo;
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(info.packageName, info.name).flattenToString());
        try {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Service service = Robolectric.buildService(type).create().get();
            running.put(type, service);
            Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
            connected.setAccessible(true);
            connected.invoke(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        run();
    }

    private void start(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Service service = running.get(type);
            if (service == null) {
                service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
                running.put(type, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A service that stopped itself is destroyed; its next intent creates it anew. */
    private void dropStopped() {
        for (Service service : new ArrayList<>(running.values())) {
            if (shadowOf(service).isStoppedBySelf()) {
                service.onDestroy();
                running.values().remove(service);
            }
        }
    }

    /** Runs the queues of the IntentService worker threads. */
    private static void idleWorkers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            Thread thread = looper.getThread();
            if (thread != Looper.getMainLooper().getThread() && thread.isAlive()
                    && thread.getName().startsWith("IntentService[")) {
                shadowOf(looper).idle();
            }
        }
    }
}
