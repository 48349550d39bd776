package com.ixvafen.passwordbox.business;

import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that fills the two injected fields of an existing SocialSharing; attach must run
 * before injectMembers, since both bindings are null until it does.
 */
public final class SocialSharing$$InjectAdapter extends Binding<SocialSharing> implements MembersInjector<SocialSharing> {

    private Binding<JavascriptBridgeImpl> javascriptBridgeBinding;
    private Binding<FreemiumService> freemiumBinding;

    public final void injectMembers(SocialSharing object) {
        object.bridge = this.javascriptBridgeBinding.get();
        object.freemium = this.freemiumBinding.get();
    }

    public SocialSharing$$InjectAdapter() {
        // With a null provide key this binding offers no get(), only member injection, which
        // matches SocialSharing injecting itself from its own constructor.
        super(null, "members/com.ixvafen.passwordbox.business.SocialSharing", false, SocialSharing.class);
    }

    public final void attach(Linker linker) {
        this.javascriptBridgeBinding = ((Binding<JavascriptBridgeImpl>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl", SocialSharing.class, getClass().getClassLoader()));
        this.freemiumBinding = ((Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", SocialSharing.class, getClass().getClassLoader()));
    }

    /**
     * Both bindings are member dependencies; nothing is needed to construct the object.
     */
    public final void getDependencies(Set getBindings, Set injectMembersBindings) {
        injectMembersBindings.add(this.javascriptBridgeBinding);
        injectMembersBindings.add(this.freemiumBinding);
    }
}
