/*
 * Binds six service interfaces to concrete implementations. Each provide method takes the
 * implementation as a parameter, so the graph constructs it, and returns it unchanged, typed as
 * the interface. Four implementations come from the proxy package and two are bridge classes from
 * the jsbridge package.
 */
package com.ixvafen.passwordbox.dagger;

import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.api.FeedbackService;
import com.ixvafen.passwordbox.api.SharePasswordService;
import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge;
import com.ixvafen.passwordbox.api.jsbridge.TabLockBridge;
import com.ixvafen.passwordbox.api.jsbridge.TabLockService;
import com.ixvafen.passwordbox.api.proxy.AssetServiceProxy;
import com.ixvafen.passwordbox.api.proxy.FeedbackServiceProxy;
import com.ixvafen.passwordbox.api.proxy.SharePasswordServiceProxy;
import com.ixvafen.passwordbox.api.proxy.UserManagementServiceProxy;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;

import javax.inject.Singleton;

public class ServicesModule {

    @Singleton
    AssetService provideAssetService(AssetServiceProxy service) {
        return service;
    }

    @Singleton
    FeedbackService provideFeedbackService(FeedbackServiceProxy service) {
        return service;
    }

    @Singleton
    SharePasswordService provideSharePasswordService(SharePasswordServiceProxy service) {
        return service;
    }

    @Singleton
    UserManagementService provideUserManagementService(UserManagementServiceProxy service) {
        return service;
    }

    // SECURED ITEMS

    @Singleton
    SecuredItemsService provideSecuredItemsService(SecuredItemsBridge service) {
        return service;
    }

    // TAB LOCK

    @Singleton
    TabLockService provideTabLockService(TabLockBridge service) {
        return service;
    }

}
