/*
 * Builds and fills SharePasswordBridge instances for Dagger's runtime graph. attach asks the
 * Linker for a binding for each dependency by key, so it must run before get or injectMembers,
 * since every binding field is null until then. getDependencies reports those bindings to the
 * graph. get passes the application binding's value to the constructor and then calls
 * injectMembers, which sets the two injected fields and hands the object on to BaseBridge's
 * members binding.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding map for SharePasswordBridge
 */
public final class SharePasswordBridge$$InjectAdapter extends Binding<SharePasswordBridge> implements MembersInjector<SharePasswordBridge>, Provider<SharePasswordBridge> {
    private Binding<PasswordBoxApplicationSupport> parameter_application;
    private Binding<Bus> field_eventBus;
    private Binding<FreemiumService> field_freemiumService;
    private Binding<BaseBridge> supertype;

    public SharePasswordBridge$$InjectAdapter() {
        // The first key is used when providing the type and the "members/" key when only injecting
        // into it. The true flag marks the binding as a singleton, matching the @Singleton
        // annotation on SharePasswordBridge.
        super("com.ixvafen.passwordbox.api.jsbridge.SharePasswordBridge", "members/com.ixvafen.passwordbox.api.jsbridge.SharePasswordBridge", true, SharePasswordBridge.class);
    }

    /**
     * Linker
     *
     * @param linker Linker
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void attach(Linker linker) {
        parameter_application = (Binding<PasswordBoxApplicationSupport>) linker.requestBinding("com.ixvafen.passwordbox.PasswordBoxApplicationSupport", SharePasswordBridge.class, SharePasswordBridge$$InjectAdapter.class.getClassLoader());
        field_eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SharePasswordBridge.class, getClass().getClassLoader());
        field_freemiumService = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", SharePasswordBridge.class, getClass().getClassLoader());
        // The "members/" key asks for BaseBridge's field injector rather than a provider, so the
        // superclass's own injected fields can be filled in on an existing object.
        supertype = (Binding<BaseBridge>) linker.requestBinding("members/com.ixvafen.passwordbox.api.jsbridge.BaseBridge", SharePasswordBridge.class, getClass().getClassLoader(), false, true);
    }

    /**
     * getDependencies
     *
     * @param Bindings
     * @param injectMembersBindings
     */
    @Override
    public final void getDependencies(Set<Binding<?>> Bindings, Set<Binding<?>> injectMembersBindings) {
        // The constructor argument goes in the first set, and field and superclass injections go
        // in the second, so the graph can tell what construction needs from what injection needs.
        Bindings.add(parameter_application);
        injectMembersBindings.add(field_eventBus);
        injectMembersBindings.add(field_freemiumService);
        injectMembersBindings.add(supertype);
    }

    /**
     * get
     *
     * @return SharePasswordBridge
     */
    @Override
    public final SharePasswordBridge get() {
        SharePasswordBridge result = new SharePasswordBridge(parameter_application.get());
        // The instance exists before its fields are set, so the constructor cannot rely on
        // eventBus or freemiumService having been injected.
        injectMembers(result);
        return result;
    }

    /**
     * injectMembers
     *
     * @param object the bridge to inject
     */
    @Override
    public final void injectMembers(SharePasswordBridge object) {
        object.eventBus = field_eventBus.get();
        object.freemiumService = field_freemiumService.get();
        // Subclass fields are set before the superclass binding runs.
        supertype.injectMembers(object);
    }
}
