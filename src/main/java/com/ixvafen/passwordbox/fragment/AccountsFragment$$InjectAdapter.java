package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.business.FreemiumService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AccountsFragment$$InjectAdapter extends Binding<AccountsFragment> implements MembersInjector<AccountsFragment>, Provider<AccountsFragment> {
  private Binding<FreemiumService> freemiumService;
  private Binding<PasswordBoxDialogFragment> parent;

  public AccountsFragment$$InjectAdapter() {
    // Not a singleton: every get() returns a new fragment.
    super("com.ixvafen.passwordbox.fragment.AccountsFragment", "members/com.ixvafen.passwordbox.fragment.AccountsFragment", NOT_SINGLETON, AccountsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    freemiumService = (Binding<FreemiumService>)linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", AccountsFragment.class, getClass().getClassLoader());
    // Members binding of the superclass, so inherited injected fields are set too.
    parent = (Binding<PasswordBoxDialogFragment>)linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", AccountsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to obtain dependencies for an injectable
   * type.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(freemiumService);
    injectMembersBindings.add(parent);
  }

  /**
   * Returns a fully injected instance.
   */
  @Override public AccountsFragment get() {
    AccountsFragment result = new AccountsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}{@link javax.inject.Inject} annotated
   * fields in the given instance, inluding inherited fields.
   */
  @Override public void injectMembers(AccountsFragment object) {
    // The fragment's own field is set before the superclass members are injected.
    object.freemiumService = freemiumService.get();
    parent.injectMembers(object);
  }

}
