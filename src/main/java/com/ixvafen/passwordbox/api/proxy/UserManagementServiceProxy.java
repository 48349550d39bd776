/*
 * Forwards UserManagementService calls to the offline or JS-bridge implementation picked by the
 * latest ServiceLevelEvent. The constructor registers both implementation classes and the method
 * keys with ServiceManager, then subscribes to the Bus so that the handler can set activeService.
 */
package com.ixvafen.passwordbox.api.proxy;

import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.api.jsbridge.UserManagementBridge;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.model.Member;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class UserManagementServiceProxy implements UserManagementService  {
    private Class[] serviceClasses = new Class[]{UserManagementOffline.class, UserManagementBridge.class};

    final UserManagementOffline offlineService;
    final UserManagementBridge bridgeService;
    /**
     * Null until a LOCAL or JS_BRIDGE event arrives, so delegation before then throws
     * NullPointerException.
     */
    UserManagementService activeService;

    @Inject
    public UserManagementServiceProxy(UserManagementOffline offlineService, UserManagementBridge bridgeService, ServiceManager serviceManager, Bus bus) {
        this.offlineService = offlineService;
        this.bridgeService = bridgeService;

        serviceManager.registerServiceMethods(serviceClasses,
                UserManagementServiceProxy$Key.values());

        // Subscribing after the fields are assigned means that an event delivered during
        // registration already finds both services set.
        bus.register(this);
    }

    // Delegates to the implementation matching the current service level.
    @Subscribe
    public void handleServiceLevelEvent(ServiceManager.ServiceLevelEvent serviceLevelEvent) {
        // Other levels leave the current delegate in place.
        switch (serviceLevelEvent.serviceLevel) {
            case LOCAL:
                activeService = offlineService;
                break;
            case JS_BRIDGE:
                activeService = bridgeService;
                break;
        }
    }

    @Override
    public void registerAutoLogin(long ms) {
        activeService.registerAutoLogin(ms);
    }

    @Override
    public void changeMasterPassword(String currentPassword, String newPassword, String confirmNewPassword) {
        activeService.changeMasterPassword(currentPassword, newPassword, confirmNewPassword);
    }

    @Override
    public Member getMember() {
        // This returns whatever Member the active implementation returns, unchanged.
        return activeService.getMember();
    }
}
