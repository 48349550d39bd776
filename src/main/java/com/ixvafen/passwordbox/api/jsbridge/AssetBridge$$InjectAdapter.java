/*
 * Builds and fills AssetBridge instances for Dagger's runtime graph. attach resolves one binding
 * per dependency from its key string. getDependencies reports those bindings to the linker: two
 * constructor arguments, then seven field injections plus the BaseBridge members binding. get
 * constructs the bridge and hands it to injectMembers. attach must run before get or
 * injectMembers, since both read the binding fields it sets, and those fields are null until then.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.api.SessionPreferencesManager;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.business.BillingService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for AssetBridge, with links to its dependencies.
 */
public final class AssetBridge$$InjectAdapter extends Binding<AssetBridge> implements
        MembersInjector<AssetBridge>, Provider<AssetBridge> {
    /**
     * Each Binding field holds the resolved source for one dependency; all of them stay null until
     * attach runs.
     */
    private Binding<PasswordBoxApplicationSupport> application;
    private Binding<Bus> eventBus;
    private Binding<PBCommunication> pbCommunication;
    private Binding<SharedPreferencesHelper> sharedPrefsHelper;
    private Binding<FreemiumService> freemiumService;
    private Binding<BillingService> billingService;
    private Binding<LocalStorageManager> localStorageManager;
    private Binding<SessionPreferencesManager> sessionPrefsManager;
    private Binding<UserManagementOffline> userManagementOffline;
    /**
     * Members-only binding for the superclass, used so BaseBridge's own injected fields are filled
     * after this class's fields.
     */
    private Binding<BaseBridge> supertype;

    /**
     * Passes the provide key and the members key, and marks the binding as a singleton so the
     * graph hands out one shared AssetBridge.
     */
    public AssetBridge$$InjectAdapter() {
        super(
                "com.ixvafen.passwordbox.api.jsbridge.AssetBridge",
                "members/com.ixvafen.passwordbox.api.jsbridge.AssetBridge",
                /* singleton = */ true,
                AssetBridge.class
        );
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each request names AssetBridge.class as the requester and passes this adapter's class
        // loader so the linker can load the named type. The casts are unchecked because
        // requestBinding returns an untyped binding.
        application = (Binding<PasswordBoxApplicationSupport>) linker.requestBinding(
                "com.ixvafen.passwordbox.PasswordBoxApplicationSupport", AssetBridge.class, getClass().getClassLoader());
        eventBus = (Binding<Bus>) linker.requestBinding(
                "com.squareup.otto.Bus", AssetBridge.class, getClass().getClassLoader());
        pbCommunication = (Binding<PBCommunication>) linker.requestBinding(
                "com.ixvafen.passwordbox.communication.PBCommunication", AssetBridge.class, getClass().getClassLoader());
        sharedPrefsHelper = (Binding<SharedPreferencesHelper>) linker.requestBinding(
                "com.ixvafen.passwordbox.tools.SharedPreferencesHelper", AssetBridge.class, getClass().getClassLoader());
        freemiumService = (Binding<FreemiumService>) linker.requestBinding(
                "com.ixvafen.passwordbox.business.FreemiumService", AssetBridge.class, getClass().getClassLoader());
        billingService = (Binding<BillingService>) linker.requestBinding(
                "com.ixvafen.passwordbox.business.BillingService", AssetBridge.class, getClass().getClassLoader());
        localStorageManager = (Binding<LocalStorageManager>) linker.requestBinding(
                "com.ixvafen.passwordbox.api.local.LocalStorageManager", AssetBridge.class, getClass().getClassLoader());
        sessionPrefsManager = (Binding<SessionPreferencesManager>) linker.requestBinding(
                "com.ixvafen.passwordbox.api.SessionPreferencesManager", AssetBridge.class, getClass().getClassLoader());
        userManagementOffline = (Binding<UserManagementOffline>) linker.requestBinding(
                "com.ixvafen.passwordbox.api.local.UserManagementOffline", AssetBridge.class, getClass().getClassLoader());
        // Inject members of superclass
        supertype = (Binding<BaseBridge>) linker.requestBinding(
                "members/com.ixvafen.passwordbox.api.jsbridge.BaseBridge", AssetBridge.class,
                getClass().getClassLoader(), false, true);
    }

    /**
     * Fills the two sets the linker uses to check the graph: constructor arguments go in the first
     * set, field and superclass member bindings in the second.
     */
    @Override
    public void getDependencies(Set<Binding<?>> injectConstructorDependencies,
            Set<Binding<?>> injectMembersBindings) {
        injectConstructorDependencies.add(application);
        injectConstructorDependencies.add(eventBus);
        injectMembersBindings.add(pbCommunication);
        injectMembersBindings.add(sharedPrefsHelper);
        injectMembersBindings.add(freemiumService);
        injectMembersBindings.add(billingService);
        injectMembersBindings.add(localStorageManager);
        injectMembersBindings.add(sessionPrefsManager);
        injectMembersBindings.add(userManagementOffline);
        // Inject members of superclass
        injectMembersBindings.add(supertype);
    }

    @Override
    public AssetBridge get() {
        // The constructor runs first and injectMembers only afterwards, so the seven fields
        // assigned there are not yet set by this adapter while the AssetBridge constructor runs.
        AssetBridge result = new AssetBridge(application.get(), eventBus.get());
        injectMembers(result);
        return result;
    }

    /**
     * Assigns the fields directly, which works because this adapter shares AssetBridge's package
     * and those fields are package-private.
     */
    @Override
    public void injectMembers(AssetBridge object) {
        // Each get() asks that dependency's binding for an instance; whether it is new or shared
        // depends on that binding.
        object.pbCommunication = pbCommunication.get();
        object.sharedPrefsHelper = sharedPrefsHelper.get();
        object.freemiumService = freemiumService.get();
        object.billingService = billingService.get();
        object.localStorageManager = localStorageManager.get();
        object.sessionPrefsManager = sessionPrefsManager.get();
        object.userManagementOffline = userManagementOffline.get();
        // Inject members of superclass
        supertype.injectMembers(object);
    }
}
