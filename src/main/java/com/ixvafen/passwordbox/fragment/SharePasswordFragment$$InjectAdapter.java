/*
 * Supplies and injects SharePasswordFragment instances for the dependency graph. attach looks up
 * the bindings for SharePasswordService and for the members of PasswordBoxDialogFragment, and
 * getDependencies reports both as members-injection dependencies. get builds a fragment and fills
 * it through injectMembers. attach must run before get or injectMembers, because both read the
 * bindings it stores.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.api.SharePasswordService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@code Binding<SharePasswordFragment>} for {@link com.ixvafen.passwordbox.fragment.SharePasswordFragment}
 */
public final class SharePasswordFragment$$InjectAdapter
        extends Binding<SharePasswordFragment>
        implements MembersInjector<SharePasswordFragment>, Provider<SharePasswordFragment> {
    private Binding<SharePasswordService> sharePasswordService;
    private Binding<PasswordBoxDialogFragment> supertype;

    public SharePasswordFragment$$InjectAdapter() {
        // Registers under the fragment's class name as the provider key and a members/-prefixed
        // name as the members key. The false flag marks the binding as not a singleton, so each
        // get call returns a new fragment.
        super("com.ixvafen.passwordbox.fragment.SharePasswordFragment", "members/com.ixvafen.passwordbox.fragment.SharePasswordFragment", false, SharePasswordFragment.class);
    }

    /**
     * {@inheritDoc}
     *
     * @see dagger.internal.Binding#attach(Linker)
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void attach(Linker linker) {
        sharePasswordService = (Binding<SharePasswordService>) linker.requestBinding("com.ixvafen.passwordbox.api.SharePasswordService", SharePasswordFragment.class, getClass().getClassLoader());
        supertype = (Binding<PasswordBoxDialogFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", SharePasswordFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     *
     * @see dagger.internal.Binding#getDependencies(java.util.Set,java.util.Set)
     */
    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings are listed only as members-injection dependencies, because get never needs
        // a constructor argument from either of them.
        injectMembersBindings.add(sharePasswordService);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     *
     * @see dagger.internal.Binding#get()
     */
    @Override
    public final SharePasswordFragment get() {
        SharePasswordFragment result = new SharePasswordFragment();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @see dagger.MembersInjector#injectMembers(Object)
     */
    @Override
    public final void injectMembers(SharePasswordFragment object) {
        object.sharePasswordService = sharePasswordService.get();
        // Sets this class's own field and then delegates to the superclass binding, so the members
        // declared on PasswordBoxDialogFragment are injected as well.
        supertype.injectMembers(object);
    }
}
