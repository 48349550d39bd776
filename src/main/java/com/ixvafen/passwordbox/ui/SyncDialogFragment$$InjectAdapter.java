/*
 * Dagger binding that builds SyncDialogFragment and fills its injected members. The linker must
 * call attach first, which resolves the SharedPreferencesHelper binding and the members binding of
 * PasswordBoxDialogFragment. get and injectMembers dereference those bindings, so they cannot run
 * before attach. getDependencies reports both bindings so the graph can link and check them.
 */
package com.ixvafen.passwordbox.ui;

import com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SyncDialogFragment$$InjectAdapter
    extends Binding<SyncDialogFragment>
    implements Provider<SyncDialogFragment>, MembersInjector<SyncDialogFragment> {
    private Binding<SharedPreferencesHelper> preferencesBinding;
    private Binding<PasswordBoxDialogFragment> fragmentBinding;

    public SyncDialogFragment$$InjectAdapter() {
        // The class name is the provide key, the "members/" name is the members key, and false
        // marks the binding as not a singleton.
        super("com.ixvafen.passwordbox.ui.SyncDialogFragment", "members/com.ixvafen.passwordbox.ui.SyncDialogFragment", false, SyncDialogFragment.class);
    }

    @Override
    public final void attach(Linker linker) {
        preferencesBinding =
            (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", SyncDialogFragment.class, getClass().getClassLoader());

        // The superclass members binding fills fields that PasswordBoxDialogFragment itself
        // declares for injection.
        fragmentBinding =
            (Binding<PasswordBoxDialogFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", SyncDialogFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public final void getDependencies(Set<Binding<?>> bindings,
                                      Set<Binding<?>> dependentFragmentSet) {
        // Both bindings go into the second set; the first set is left unchanged.
        dependentFragmentSet.add(preferencesBinding);

        dependentFragmentSet.add(fragmentBinding);
    }

    @Override
    public final SyncDialogFragment get() {
        SyncDialogFragment result = new SyncDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public final void injectMembers(SyncDialogFragment member) {
        member.preferences = preferencesBinding.get();
        // The fragment's own field is set first, then the superclass members are injected.
        fragmentBinding.injectMembers(member);
    }
}
