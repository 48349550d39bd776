/*
 * Routes SharePasswordService calls to either the offline or the JS-bridge implementation. At
 * construction it registers both implementation classes and the method keys with ServiceManager,
 * then subscribes to the Bus. Each ServiceLevelEvent it receives sets activeService, and every
 * interface method forwards its arguments unchanged to that object. Forwarding therefore needs at
 * least one LOCAL or JS_BRIDGE event to arrive before the first call.
 */
package com.ixvafen.passwordbox.api.proxy;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.api.SharePasswordService;
import com.ixvafen.passwordbox.api.SharePasswordService.AcceptInvitationListener;
import com.ixvafen.passwordbox.api.SharePasswordService.CreateShareLinkListener;
import com.ixvafen.passwordbox.api.SharePasswordService.DeclineInvitationListener;
import com.ixvafen.passwordbox.api.SharePasswordService.DeleteShareLinkListener;
import com.ixvafen.passwordbox.api.SharePasswordService.EditShareLinkListener;
import com.ixvafen.passwordbox.api.SharePasswordService.GetSharingRequestListener;
import com.ixvafen.passwordbox.api.jsbridge.SharePasswordBridge;
import com.ixvafen.passwordbox.api.local.SharePasswordOffline;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.model.SharingRequest;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

public class SharePasswordServiceProxy implements SharePasswordService {
    /**
     * Both implementation classes are registered against the same keys, one class per service
     * level the handler switches on.
     */
    private Class[] serviceClasses = new Class[]{SharePasswordOffline.class, SharePasswordBridge.class};

    final SharePasswordOffline offlineService;
    final SharePasswordBridge bridgeService;
    /**
     * Stays null until a LOCAL or JS_BRIDGE event arrives; a method called before then throws
     * NullPointerException at the delegation.
     */
    SharePasswordService activeService;

    @Inject
    public SharePasswordServiceProxy(SharePasswordOffline offlineService, SharePasswordBridge bridgeService, ServiceManager serviceManager, Bus bus) {
        this.offlineService = offlineService;
        this.bridgeService = bridgeService;

        // Registration uses every key in the enum, so a SharePasswordService method added here
        // also needs a matching Key constant.
        serviceManager.registerServiceMethods(serviceClasses,
                SharePasswordServiceProxy$Key.values());

        // Registration comes last so that both service fields are set before any event can reach
        // the handler, since Otto may deliver a produced event during register.
        bus.register(this);
    }

    // Delegates to the implementation matching the current service level.
    @Subscribe
    public void handleServiceLevelEvent(ServiceManager.ServiceLevelEvent serviceLevelEvent) {
        // Any level other than these two leaves activeService at its previous value, which is
        // still null if no earlier event matched.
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
    public void createShareLink(AssetWrapper value, List<Sharee> sharees, CreateShareLinkListener listener) {
        // Every delegating method, this one included, forwards to whichever service was active at
        // the moment of the call, so a level change takes effect on the next call.
        activeService.createShareLink(value, sharees, listener);
    }

    @Override
    public void deleteShareLink(AssetWrapper value, Sharee sharing, DeleteShareLinkListener listener) {
        activeService.deleteShareLink(value, sharing, listener);
    }

    @Override
    public void editShareLink(AssetWrapper value, List<Sharee> sharees, boolean removeAddSharee, EditShareLinkListener listener) {
        activeService.editShareLink(value, sharees, removeAddSharee, listener);
    }

    @Override
    public void getSharingRequests(GetSharingRequestListener listener) {
        activeService.getSharingRequests(listener);
    }

    @Override
    public void acceptInvivation(SharingRequest sharingRequest, AcceptInvitationListener listener) {
        activeService.acceptInvivation(sharingRequest, listener);
    }

    @Override
    public void declineInvitation(SharingRequest sharingRequest, DeclineInvitationListener listener) {
        activeService.declineInvitation(sharingRequest, listener);
    }

    @Override
    public void unregisterCallbacks() {
        // This unregisters callbacks only on the active implementation; the other implementation
        // is not called.
        activeService.unregisterCallbacks();
    }
}
