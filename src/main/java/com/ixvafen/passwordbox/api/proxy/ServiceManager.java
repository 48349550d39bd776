package com.ixvafen.passwordbox.api.proxy;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixvafen.passwordbox.otto.event.JavascriptBridgeStateEvent;
import com.ixvafen.passwordbox.otto.event.JavascriptBridgeStateEvent$State;
import com.ixvafen.passwordbox.tools.PBLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decides which implementation serves the proxied services: JS_BRIDGE while the device is
 * connected and the background page is ready, LOCAL otherwise. Each change is posted as a
 * ServiceLevelEvent, and the current level is produced for every new subscriber, so a proxy gets
 * its implementation as soon as it registers on the bus.
 * <p/>
 * The proxies register their implementation classes and method keys; a method that an
 * implementation lacks or marks {@link Unavailable} is recorded as unavailable in it.
 */
@Singleton
public class ServiceManager {

    /**
     * Posted when the service level changes, and produced with the current one.
     */
    public static class ServiceLevelEvent {
        public final ServiceLevel serviceLevel;

        public ServiceLevelEvent(ServiceLevel serviceLevel) {
            this.serviceLevel = serviceLevel;
        }
    }

    final Bus bus;
    ServiceLevel serviceLevel;
    ConnectivityState connectivityState;
    JavascriptBridgeStateEvent$State bridgeState = JavascriptBridgeStateEvent$State.NOT_READY;
    /**
     * Names of the methods each registered implementation class does not serve, by class name.
     */
    final Map<String, Set<String>> unavailableMethods = new HashMap<String, Set<String>>();

    @Inject
    public ServiceManager(Context context, Bus bus) {
        this.bus = bus;
        connectivityState = ConnectivityMonitorService.getConnectivityState(context);
        serviceLevel = computeServiceLevel();
        // Follow the connectivity changes from now on.
        ConnectivityMonitorService monitor = new ConnectivityMonitorService();
        monitor.bus = bus;
        context.registerReceiver(monitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        bus.register(this);
    }

    /**
     * Records, for each implementation class, which of the keyed methods it does not serve: those
     * it lacks and those annotated {@link Unavailable}.
     */
    public synchronized void registerServiceMethods(Class[] serviceClasses, ServiceMethodKey[] keys) {
        for (Class<?> serviceClass : serviceClasses) {
            Set<String> unavailable = new HashSet<String>();
            for (ServiceMethodKey key : keys) {
                try {
                    Method method = serviceClass.getMethod(key.getMethodName(), key.getParameterTypes());
                    if (method.isAnnotationPresent(Unavailable.class)) {
                        unavailable.add(key.getMethodName());
                    }
                } catch (NoSuchMethodException e) {
                    unavailable.add(key.getMethodName());
                }
            }
            unavailableMethods.put(serviceClass.getName(), unavailable);
            PBLog.d();
        }
    }

    @Produce
    public ServiceLevelEvent produceServiceLevelEvent() {
        return new ServiceLevelEvent(serviceLevel);
    }

    @Subscribe
    public void handleJsBridgeEvent(JavascriptBridgeStateEvent event) {
        bridgeState = event.state;
        updateServiceLevel();
    }

    @Subscribe
    public void handleConnectivityState(ConnectivityState state) {
        connectivityState = state;
        updateServiceLevel();
    }

    private ServiceLevel computeServiceLevel() {
        return connectivityState.connected && bridgeState == JavascriptBridgeStateEvent$State.READY ? ServiceLevel.JS_BRIDGE : ServiceLevel.LOCAL;
    }

    private void updateServiceLevel() {
        ServiceLevel newLevel = computeServiceLevel();
        if (newLevel != serviceLevel) {
            serviceLevel = newLevel;
            PBLog.d();
            bus.post(new ServiceLevelEvent(newLevel));
        }
    }
}
