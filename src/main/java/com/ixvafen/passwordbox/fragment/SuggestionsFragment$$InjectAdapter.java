/*
 * Dagger 1 binding that builds SuggestionsFragment instances and fills their injected fields.
 * attach resolves bindings for three field types and for the members of PasswordBoxDialogFragment.
 * getDependencies reports all four bindings as member-injection dependencies. injectMembers reads
 * each binding and then delegates to the supertype binding, so attach must run before get or
 * injectMembers; until then the binding fields are null.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.preference.DefaultUsername;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.MembersInjector} that can inject dependencies into the {@code @Inject}-annotated fields on {@link SuggestionsFragment}.
 */
public final class SuggestionsFragment$$InjectAdapter extends Binding<SuggestionsFragment> implements
        MembersInjector<SuggestionsFragment>, Provider<SuggestionsFragment> {
    private Binding<PBCommunication> communication;
    private Binding<FreemiumService> freemiumService;
    private Binding<DefaultUsername> defaultUsername;
    private Binding<PasswordBoxDialogFragment> supertype;

    public SuggestionsFragment$$InjectAdapter() {
        // The provider key and the members key both name SuggestionsFragment. The false argument
        // marks the binding as not a singleton, so each get returns a new instance.
        super("com.ixvafen.passwordbox.fragment.SuggestionsFragment", "members/com.ixvafen.passwordbox.fragment.SuggestionsFragment", false,
                SuggestionsFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        communication = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", SuggestionsFragment.class, getClass().getClassLoader());
        freemiumService = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", SuggestionsFragment.class, getClass().getClassLoader());
        defaultUsername = (Binding<DefaultUsername>) linker.requestBinding("com.ixvafen.passwordbox.preference.DefaultUsername", SuggestionsFragment.class, getClass().getClassLoader());
        // The supertype is requested by its members key with mustHaveInjections set to false and
        // library set to true. Inherited fields are injected even when the superclass declares no
        // injections of its own.
        supertype = (Binding<PasswordBoxDialogFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", SuggestionsFragment.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All dependencies go in the members set. get uses the no-argument constructor, so no
        // binding belongs in the constructor set.
        injectMembersBindings.add(communication);
        injectMembersBindings.add(freemiumService);
        injectMembersBindings.add(defaultUsername);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SuggestionsFragment get() {
        // Constructs the fragment with its no-argument constructor, then fills the fields before
        // returning it.
        final SuggestionsFragment result = new SuggestionsFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SuggestionsFragment object) {
        object.communication = communication.get();
        object.freemiumService = freemiumService.get();
        object.defaultUsername = defaultUsername.get();
        // Runs after this class's own fields are set, so fields declared in
        // PasswordBoxDialogFragment are filled last.
        supertype.injectMembers(object);
    }

}
