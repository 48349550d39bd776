/*
 * Lets the dependency-injection graph create and fill PremiumLimitedFragment instances. attach
 * resolves FreemiumService and the members binding of FreemiumBaseFragment. getDependencies
 * reports both bindings for checking. injectMembers sets the service field and then lets the
 * supertype binding fill the inherited fields.
 */
package com.ixvafen.passwordbox.ui.freemium;

import com.ixvafen.passwordbox.business.FreemiumService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A JIT dagger Binding Module Adapter.
 */
public final class PremiumLimitedFragment$$InjectAdapter extends Binding<PremiumLimitedFragment> implements MembersInjector<PremiumLimitedFragment>, Provider<PremiumLimitedFragment> {
  private Binding<FreemiumService> freemiumServiceBinding;
  private Binding<FreemiumBaseFragment> baseFragmentBinding;

  /**
   * Creates a new module adapter.
   */
  public PremiumLimitedFragment$$InjectAdapter() {
    // Provide key and members key for this fragment. False means a new instance for each get.
    super("com.ixvafen.passwordbox.ui.freemium.PremiumLimitedFragment", "members/com.ixvafen.passwordbox.ui.freemium.PremiumLimitedFragment", false, PremiumLimitedFragment.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    freemiumServiceBinding = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", PremiumLimitedFragment.class, getClass().getClassLoader());
    // Supertype members binding, which injects the fields declared on FreemiumBaseFragment.
    baseFragmentBinding = (Binding<FreemiumBaseFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.ui.freemium.FreemiumBaseFragment", PremiumLimitedFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings serve field injection, so getBindings stays empty.
    injectMembersBindings.add(freemiumServiceBinding);
    injectMembersBindings.add(baseFragmentBinding);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PremiumLimitedFragment get() {
    PremiumLimitedFragment result = new PremiumLimitedFragment();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(PremiumLimitedFragment object) {
    object.freemiumService = freemiumServiceBinding.get();
    // Runs after freemiumService is set, so the inherited fields are filled last.
    baseFragmentBinding.injectMembers(object);
  }
}
