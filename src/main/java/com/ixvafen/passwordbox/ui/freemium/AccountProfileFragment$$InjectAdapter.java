/*
 * Lets the dependency-injection graph create and fill AccountProfileFragment instances. The linker
 * calls attach first, which resolves bindings for the three services and for the members of
 * FreemiumBaseFragment. getDependencies then reports those bindings so the graph can check them.
 * get and injectMembers read the resolved bindings, so they work only after attach has run.
 */
package com.ixvafen.passwordbox.ui.freemium;

import com.ixvafen.passwordbox.business.BillingService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A JIT dagger Binding Module Adapter.
 */
public final class AccountProfileFragment$$InjectAdapter extends Binding<AccountProfileFragment> implements MembersInjector<AccountProfileFragment>, Provider<AccountProfileFragment> {
	/**
	 * Set in attach and null before it, like the other binding fields.
	 */
	private Binding<FreemiumService> freemiumServiceBinding;
	private Binding<BillingService> billingServiceBinding;
	private Binding<PBCommunication> pbCommunicationBinding;
	private Binding<FreemiumBaseFragment> baseFragmentBinding;

	/**
	 * Creates a new module adapter.
	 */
	public AccountProfileFragment$$InjectAdapter() {
		// The first key lets the graph provide new instances and the second lets it inject an
		// existing one. False marks the binding as not a singleton, so each get call builds a new
		// fragment.
		super("com.ixvafen.passwordbox.ui.freemium.AccountProfileFragment", "members/com.ixvafen.passwordbox.ui.freemium.AccountProfileFragment", false, AccountProfileFragment.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void attach(Linker linker) {
		freemiumServiceBinding = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", AccountProfileFragment.class, getClass().getClassLoader());
		billingServiceBinding = (Binding<BillingService>) linker.requestBinding("com.ixvafen.passwordbox.business.BillingService", AccountProfileFragment.class, getClass().getClassLoader());
		pbCommunicationBinding = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", AccountProfileFragment.class, getClass().getClassLoader());
		// Requests the supertype's members binding, so fields inherited from FreemiumBaseFragment
		// are injected through that binding rather than here.
		baseFragmentBinding = (Binding<FreemiumBaseFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.ui.freemium.FreemiumBaseFragment", AccountProfileFragment.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All four bindings go in the members set because they feed field injection, not a
		// constructor, so getBindings is left empty.
		injectMembersBindings.add(freemiumServiceBinding);
		injectMembersBindings.add(billingServiceBinding);
		injectMembersBindings.add(pbCommunicationBinding);
		injectMembersBindings.add(baseFragmentBinding);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AccountProfileFragment get() {
		AccountProfileFragment result = new AccountProfileFragment();
		injectMembers(result);
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void injectMembers(AccountProfileFragment object) {
		object.freemiumService = freemiumServiceBinding.get();
		object.billingService = billingServiceBinding.get();
		object.pbCommunication = pbCommunicationBinding.get();
		// Runs after this class's three fields are set, so the inherited fields are filled last.
		baseFragmentBinding.injectMembers(object);
	}
}
