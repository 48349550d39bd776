/*
 * Injects dependencies into a LoginAppOverlaySupport instance for Dagger's runtime linker. attach
 * resolves bindings for the two injected fields and for the superclass's members. getDependencies
 * reports those bindings for graph validation. injectMembers fills the fields and then delegates
 * to the superclass binding. attach must run before the other two methods, because until then all
 * three binding fields are null.
 */
package com.ixvafen.autofiller;

import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.business.UsageTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for LoginAppOverlaySupport.
 */
public final class LoginAppOverlaySupport$$InjectAdapter extends Binding<LoginAppOverlaySupport>
        implements MembersInjector<LoginAppOverlaySupport> {
    private Binding<SessionManager> sessionManager;
    private Binding<UsageTracker> usageTracker;
    private Binding<AbstractOverlaySupport> supertype;

    public LoginAppOverlaySupport$$InjectAdapter() {
        // A null provide key with a members/ key registers this binding only for members
        // injection, not for construction, and false marks it non-singleton.
        super(null, "members/com.ixvafen.autofiller.LoginAppOverlaySupport", false, LoginAppOverlaySupport.class);
    }

    @Override
    public final void attach(Linker linker) {
        sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", LoginAppOverlaySupport.class, getClass().getClassLoader());
        usageTracker = (Binding<UsageTracker>) linker.requestBinding("com.ixvafen.passwordbox.business.UsageTracker", LoginAppOverlaySupport.class, getClass().getClassLoader());
        supertype = (Binding<AbstractOverlaySupport>) linker.requestBinding("members/com.ixvafen.autofiller.AbstractOverlaySupport", LoginAppOverlaySupport.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public final void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> dependencies) {
        dependencies.add(sessionManager);
        dependencies.add(usageTracker);
        dependencies.add(supertype);
    }

    @Override
    public final void injectMembers(LoginAppOverlaySupport object) {
        object.sessionManager = sessionManager.get();
        object.usageTracker = usageTracker.get();
        // Fills the inherited members declared in AbstractOverlaySupport, which the two
        // assignments above do not cover.
        supertype.injectMembers(object);
    }
}
