/*
 * Dagger binding that builds the bridge in two steps: first through its constructor with a Context
 * and a Bus, then by setting its pbCommunication field. attach looks up all three dependency
 * bindings by key through the Linker, so it must run before get or injectMembers, or those fields
 * are still null. getDependencies reports the two constructor bindings separately from the field
 * binding, which lets the graph check both kinds of dependency.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import android.content.Context;

import com.ixvafen.passwordbox.communication.PBCommunication;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that builds and injects {@link JavascriptBridgeImpl}.
 */
public final class JavascriptBridgeImpl$$InjectAdapter extends Binding<JavascriptBridgeImpl> implements MembersInjector<JavascriptBridgeImpl>, Provider<JavascriptBridgeImpl> {
    private Binding<Context> contextBinding;
    private Binding<Bus> eventBusBinding;
    private Binding<PBCommunication> pbCommunicationBinding;

    public JavascriptBridgeImpl$$InjectAdapter() {
        // The provide key and the "members/" key name the same class; true marks the binding as a
        // singleton, matching the @Singleton annotation on the bridge.
        super("com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl", "members/com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl", true, JavascriptBridgeImpl.class);
    }

    @Override
    public final void attach(Linker linker) {
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", JavascriptBridgeImpl.class, getClass().getClassLoader());
        eventBusBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", JavascriptBridgeImpl.class, getClass().getClassLoader());
        pbCommunicationBinding = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", JavascriptBridgeImpl.class, getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(contextBinding);
        getBindings.add(eventBusBinding);
        injectMembersBindings.add(pbCommunicationBinding);
    }

    @Override
    public final JavascriptBridgeImpl get() {
        // Constructor dependencies are resolved first; the field is set afterwards by
        // injectMembers, so pbCommunication is still null inside the bridge's constructor.
        JavascriptBridgeImpl result = new JavascriptBridgeImpl(contextBinding.get(), eventBusBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public final void injectMembers(JavascriptBridgeImpl object) {
        // Only pbCommunication is field-injected; Context and Bus come only through the
        // constructor.
        object.pbCommunication = pbCommunicationBinding.get();
    }
}
