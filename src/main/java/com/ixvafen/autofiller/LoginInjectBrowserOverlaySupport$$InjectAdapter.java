/*
 * Supplies Dagger's members injection for LoginInjectBrowserOverlaySupport. attach resolves the
 * UsageTracker binding and the AbstractOverlaySupport members binding through the Linker.
 * getDependencies lists both as members-injection dependencies. injectMembers assigns usageTracker
 * and then injects the superclass's members. The binding fields are null until attach runs, so
 * calls must come in the order attach, then injectMembers.
 */
package com.ixvafen.autofiller;

import com.ixvafen.passwordbox.business.UsageTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LoginInjectBrowserOverlaySupport$$InjectAdapter extends Binding<LoginInjectBrowserOverlaySupport>
        implements MembersInjector<LoginInjectBrowserOverlaySupport> {
    private Binding<UsageTracker> usageTracker;
    private Binding<AbstractOverlaySupport> supertype;

    public LoginInjectBrowserOverlaySupport$$InjectAdapter() {
        // With a null provide key, this binding can only inject members into an existing instance,
        // and it is not a singleton.
        super(null, "members/com.ixvafen.autofiller.LoginInjectBrowserOverlaySupport", false, LoginInjectBrowserOverlaySupport.class);
    }

    @Override
    public void attach(Linker linker) {
        usageTracker = (Binding<UsageTracker>) linker.requestBinding("com.ixvafen.passwordbox.business.UsageTracker", LoginInjectBrowserOverlaySupport.class, getClass().getClassLoader());
        // The final false and true allow the superclass binding to resolve even if
        // AbstractOverlaySupport has no injected members.
        supertype = (Binding<AbstractOverlaySupport>) linker.requestBinding("members/com.ixvafen.autofiller.AbstractOverlaySupport", LoginInjectBrowserOverlaySupport.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(usageTracker);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(LoginInjectBrowserOverlaySupport object) {
        object.usageTracker = usageTracker.get();
        supertype.injectMembers(object);
    }

}
