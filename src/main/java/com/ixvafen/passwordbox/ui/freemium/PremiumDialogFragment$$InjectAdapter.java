/*
 * Lets the dependency-injection graph create and fill PremiumDialogFragment instances. attach
 * resolves bindings for BillingService, FreemiumService and the members of
 * PasswordBoxDialogFragment. getDependencies reports them to the graph for checking. get and
 * injectMembers use those bindings, so they work only after attach.
 */
package com.ixvafen.passwordbox.ui.freemium;

import com.ixvafen.passwordbox.business.BillingService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A JIT dagger Binding Module Adapter.
 */
public final class PremiumDialogFragment$$InjectAdapter extends Binding<PremiumDialogFragment> implements MembersInjector<PremiumDialogFragment>, Provider<PremiumDialogFragment> {
  private Binding<BillingService> billingServiceBinding;
  private Binding<FreemiumService> freemiumServiceBinding;
  private Binding<PasswordBoxDialogFragment> baseDialogFragmentBinding;

  /**
   * Creates a new module adapter.
   */
  public PremiumDialogFragment$$InjectAdapter() {
    // The first key is used to provide new instances and the second to inject existing ones. False
    // means not a singleton, so each get builds a new dialog.
    super("com.ixvafen.passwordbox.ui.freemium.PremiumDialogFragment", "members/com.ixvafen.passwordbox.ui.freemium.PremiumDialogFragment", false, PremiumDialogFragment.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    billingServiceBinding = (Binding<BillingService>) linker.requestBinding("com.ixvafen.passwordbox.business.BillingService", PremiumDialogFragment.class, getClass().getClassLoader());
    freemiumServiceBinding = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", PremiumDialogFragment.class, getClass().getClassLoader());
    // Uses the supertype's members binding, so fields declared on PasswordBoxDialogFragment are
    // filled by that binding.
    baseDialogFragmentBinding = (Binding<PasswordBoxDialogFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", PremiumDialogFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All bindings belong to field injection, so only the members set is filled.
    injectMembersBindings.add(billingServiceBinding);
    injectMembersBindings.add(freemiumServiceBinding);
    injectMembersBindings.add(baseDialogFragmentBinding);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PremiumDialogFragment get() {
    PremiumDialogFragment result = new PremiumDialogFragment();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(PremiumDialogFragment object) {
    object.billingService = billingServiceBinding.get();
    object.freemiumService = freemiumServiceBinding.get();
    // Inherited fields are injected after this class's own two fields.
    baseDialogFragmentBinding.injectMembers(object);
  }
}
