/*
 * Supplies SearchFragment instances to the Dagger object graph and fills their injected fields.
 * attach looks up one binding for each of the four injected services and one for the superclass
 * members, and getDependencies reports all five to the graph. get builds a new fragment and fills
 * it, while injectMembers fills a fragment created elsewhere. Both go through injectFields, so
 * attach must have run first, since every binding field is null until then.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.preference.DefaultUsername;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Static injection adapter for the {@code SearchFragment} class.
 * 
 */
public final class SearchFragment$$InjectAdapter extends Binding<SearchFragment> implements MembersInjector<SearchFragment>, Provider<SearchFragment> {
	/** The {@link Binding} for the field in the class. */
	private Binding<PBCommunication> communicationBinding;
	private Binding<SecuredItemsService> securedItemsBinding;
	private Binding<FreemiumService> freemiumBinding;
	private Binding<DefaultUsername> defaultUsernameBinding;
	/**
	 * This is a members binding for the superclass: it is used to inject the superclass's own
	 * fields into this object, not to supply a value.
	 */
	private Binding<AbstractSearchActionBarFragment> fragmentBinding;

	/**
	 * Creates a new {@link SearchFragment} {@link Binding}.
	 */
	public SearchFragment$$InjectAdapter() {
		// The arguments are the key used by get, the key used for member injection, false so a new
		// fragment is made on each get, and the class that needs the binding.
		super("com.ixvafen.passwordbox.fragment.SearchFragment", "members/com.ixvafen.passwordbox.fragment.SearchFragment", false, SearchFragment.class);
	}

	@Override
	public final void attach(final Linker linker) {
		communicationBinding = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", SearchFragment.class, getClass().getClassLoader());
        securedItemsBinding = (Binding<SecuredItemsService>) linker.requestBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService", SearchFragment.class, getClass().getClassLoader());
        freemiumBinding = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", SearchFragment.class, getClass().getClassLoader());
		defaultUsernameBinding = (Binding<DefaultUsername>) linker.requestBinding("com.ixvafen.passwordbox.preference.DefaultUsername", SearchFragment.class, getClass().getClassLoader());
		// The superclass is requested by its members key with the two extra flags, so linking
		// still succeeds if the superclass binding has no injectable fields of its own.
		fragmentBinding = (Binding<AbstractSearchActionBarFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.AbstractSearchActionBarFragment", SearchFragment.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public final void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
		// All five are member-injection dependencies; getBindings stays empty because the
		// no-argument constructor needs nothing from the graph.
		injectMembersBindings.add(communicationBinding);
        injectMembersBindings.add(securedItemsBinding);
        injectMembersBindings.add(freemiumBinding);
		injectMembersBindings.add(defaultUsernameBinding);
		injectMembersBindings.add(fragmentBinding);
	}

	@Override
	public final SearchFragment get() {
		SearchFragment result = new SearchFragment();
		injectFields(result);
		return result;
	}

	@Override
	public final void injectMembers(final SearchFragment object) {
		injectFields(object);
	}

	private final void injectFields(SearchFragment object) {
        object.communication = communicationBinding.get();
        object.securedItemsService = securedItemsBinding.get();
        object.freemiumService = freemiumBinding.get();
		object.defaultUsername = defaultUsernameBinding.get();
		// The superclass's fields are injected after this class's four fields, on the same object.
		fragmentBinding.injectMembers(object);
	}
}
