package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection binding for the fields of {@link WalletListFragment}.
 */
public final class WalletListFragment$$InjectAdapter extends Binding<WalletListFragment>
        implements MembersInjector<WalletListFragment>, Provider<WalletListFragment> {

    private Binding<SecuredItemsService> securedItemsBinding;
    private Binding<PasswordBoxFragment> passwordBoxFragmentBinding;

    /**
     * Creates a new binding for {@link WalletListFragment}.
     */
    public WalletListFragment$$InjectAdapter() {
        // The provide key and members key must equal the class name with and without the
        // "members/" prefix; false means get() builds a new fragment each call.
        super("com.ixvafen.passwordbox.fragment.WalletListFragment",
                "members/com.ixvafen.passwordbox.fragment.WalletListFragment", false,
                WalletListFragment.class);
    }

    /**
     * Requests the {@link SecuredItemsService} binding and the members binding of
     * {@link PasswordBoxFragment} from the linker.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void attach(final Linker linker) {
        // Looked up by the service's class name; both bindings must be attached before
        // injectMembers or get runs, otherwise they are null.
        securedItemsBinding = (Binding<SecuredItemsService>) linker.requestBinding(
                "com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService",
                WalletListFragment.class, getClass().getClassLoader());

        // The "members/" key asks for the superclass's field injection rather than a provider of a
        // fragment.
        passwordBoxFragmentBinding = (Binding<PasswordBoxFragment>) linker.requestBinding(
                "members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment",
                WalletListFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Declares the {@link Binding}s used by injectMembers.
     */
    @Override
    public final void getDependencies(final Set getBindings,
                                final Set injectMembersBindings) {
        // Both are recorded only as member-injection dependencies; the first set is left empty
        // because construction needs nothing.
        injectMembersBindings.add(securedItemsBinding);
        injectMembersBindings.add(passwordBoxFragmentBinding);
    }

    /**
     * Injects the fields of the given {@link WalletListFragment}.
     */
    private void injectFragment(WalletListFragment object) {
        // Sets this class's own field first, then lets the superclass binding inject its fields
        // into the same object.
        object.securedItemsService = securedItemsBinding.get();
        passwordBoxFragmentBinding.injectMembers(object);
    }

    /**
     * Injects the members of the given {@link WalletListFragment}.
     */
    @Override
    public final void injectMembers(final WalletListFragment object) {
        injectFragment(object);
    }

    /**
     * Creates a new {@link WalletListFragment} and injects its members,
     * specifically {@link WalletListFragment#securedItemsService}.
     *
     * @return the created and injected {@link WalletListFragment}.
     */
    @Override
    public final WalletListFragment get() {
        // Uses the no-argument constructor, as WalletListFragment.newInstance does, then injects
        // before returning.
        final WalletListFragment result = new WalletListFragment();
        injectFragment(result);
        return result;
    }
}
