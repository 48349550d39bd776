package com.ixvafen.passwordbox.ui.legacy;

import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** A task that injects dependencies into a LegacyTrustedInviteFragment. */
public final class LegacyTrustedInviteFragment$$InjectAdapter extends Binding<LegacyTrustedInviteFragment>
        implements MembersInjector<LegacyTrustedInviteFragment>, Provider<LegacyTrustedInviteFragment> {
    /**
     * Set in attach(); stays null until the Linker has linked this binding.
     */
    private Binding<FreemiumService> freemiumService;
    private Binding<PasswordBoxFragment> supertype;

    public LegacyTrustedInviteFragment$$InjectAdapter() {
        // Provider key and "members/" key for this class. The false marks it as not a singleton,
        // so get() builds a new fragment each time.
        super("com.ixvafen.passwordbox.ui.legacy.LegacyTrustedInviteFragment", "members/com.ixvafen.passwordbox.ui.legacy.LegacyTrustedInviteFragment", false, LegacyTrustedInviteFragment.class);
    }

    /** Used internally to link bindings/providers together at run time
     * according to their dependency graph. */
    @Override @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        freemiumService = (Binding<FreemiumService>)linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", LegacyTrustedInviteFragment.class, getClass().getClassLoader());
        // The trailing false lets PasswordBoxFragment have no injectable members of its own.
        supertype = (Binding<PasswordBoxFragment>)linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", LegacyTrustedInviteFragment.class, getClass().getClassLoader(), false, true);
    }

    /** Adds the bindings needed for member injection to {@code injectMembers}. */
    @Override
    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
        injectMembers.add(freemiumService);
        injectMembers.add(supertype);
    }

    /** Returns a new, fully injected instance of {@link LegacyTrustedInviteFragment}. */
    @Override
    public LegacyTrustedInviteFragment get() {
        // Field injection happens after construction, so freemiumService is still null inside the
        // constructor.
        LegacyTrustedInviteFragment result = new LegacyTrustedInviteFragment();
        injectMembers(result);
        return result;
    }

    /** Injects dependencies into the fields and methods on {@code instance}. */
    @Override
    public void injectMembers(LegacyTrustedInviteFragment instance) {
        // This class's own field is injected first, then the PasswordBoxFragment members through
        // supertype.
        instance.freemiumService = freemiumService.get();
        supertype.injectMembers(instance);
    }
}
