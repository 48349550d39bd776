/*
 * Dagger members-injection binding that fills the injected fields of AbstractDetailFragment and of
 * its superclass. attach must run first: it asks the Linker for the SecuredItemsService binding
 * and for the members binding of PasswordBoxDialogFragment, and both fields stay null until then.
 * injectMembers then sets the service field and hands the same instance to the supertype binding,
 * so inherited @Inject fields are filled as well. getDependencies reports both bindings so the
 * graph can link and validate them.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to inject fields for {@link AbstractDetailFragment}.
 */
public final class AbstractDetailFragment$$InjectAdapter extends Binding<AbstractDetailFragment> implements MembersInjector<AbstractDetailFragment> {
    private Binding<SecuredItemsService> securedItemsService;
    private Binding<PasswordBoxDialogFragment> supertype;

    public AbstractDetailFragment$$InjectAdapter() {
        // The provide key is null, so this binding can only inject members into an existing
        // fragment and never constructs one; the "members/" key is the one the Linker uses to find
        // it, and false marks it as not a singleton.
        super(null, "members/com.ixvafen.passwordbox.ui.wallet.detail.AbstractDetailFragment", false, AbstractDetailFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        securedItemsService = (Binding<SecuredItemsService>) linker.requestBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService", AbstractDetailFragment.class, getClass().getClassLoader());
        // Requests the superclass's members binding, not a provider, so that injectMembers can
        // delegate the inherited fields to it.
        supertype = (Binding<PasswordBoxDialogFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", AbstractDetailFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void injectMembers(AbstractDetailFragment abstractDetailFragment) {
        abstractDetailFragment.securedItemsService = securedItemsService.get();
        // Delegating to the supertype binding injects the fields declared in
        // PasswordBoxDialogFragment into the same instance.
        supertype.injectMembers(abstractDetailFragment);
    }

    @Override
    public void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go into injectMembersBindings rather than dependencies because they are
        // used only while injecting members, never to construct the fragment.
        injectMembersBindings.add(securedItemsService);
        injectMembersBindings.add(supertype);
    }
}
