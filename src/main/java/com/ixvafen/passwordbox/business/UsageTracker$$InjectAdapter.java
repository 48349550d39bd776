package com.ixvafen.passwordbox.business;

import android.content.Context;

import com.ixvafen.passwordbox.communication.PBCommunication;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that can both create and inject a UsageTracker: the Context goes to the
 * constructor, the PBCommunication to the field. attach must run before get or injectMembers,
 * which read the bindings it resolves.
 */
public final class UsageTracker$$InjectAdapter extends Binding<UsageTracker> implements Provider<UsageTracker>, MembersInjector<UsageTracker> {
    private Binding<Context> contextBinding;
    private Binding<PBCommunication> communicationBinding;

    public final UsageTracker get() {
        // Construct first, then inject, so communication is set before the caller receives the
        // object.
        UsageTracker result = new UsageTracker(this.contextBinding.get());
        injectMembers(result);
        return result;
    }

    public final void injectMembers(UsageTracker object) {
        object.communication = this.communicationBinding.get();
    }

    public UsageTracker$$InjectAdapter() {
        super("com.ixvafen.passwordbox.business.UsageTracker", "members/com.ixvafen.passwordbox.business.UsageTracker", false, UsageTracker.class);
    }

    public final void attach(Linker linker) {
        this.contextBinding = ((Binding<Context>) linker.requestBinding("android.content.Context", UsageTracker.class, getClass().getClassLoader()));
        this.communicationBinding = ((Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", UsageTracker.class, getClass().getClassLoader()));
    }

    /**
     * Context goes to getBindings because construction needs it; communication goes to
     * injectMembersBindings because only the field needs it.
     */
    public final void getDependencies(Set getBindings, Set injectMembersBindings) {
        getBindings.add(this.contextBinding);
        injectMembersBindings.add(this.communicationBinding);
    }
}
