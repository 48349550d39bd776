/*
 * Supplies HelpContentFragment instances and fills their injected fields. attach resolves the
 * FreemiumService binding and the members-only binding of PasswordBoxDialogFragment, and
 * getDependencies lists both as members-injection dependencies. get constructs a fresh fragment
 * and then calls injectMembers. injectMembers sets freemiumService and then lets the superclass
 * binding inject its bus field, so one call fills the whole hierarchy. attach must run first,
 * because both binding fields start out null.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.business.FreemiumService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides injection to {@link HelpContentFragment}.
 */
public final class HelpContentFragment$$InjectAdapter extends Binding<HelpContentFragment> implements MembersInjector<HelpContentFragment>, Provider<HelpContentFragment> {
  private Binding<FreemiumService> freemiumService;

  /**
   * Members-only binding for the superclass; it fills PasswordBoxDialogFragment's fields without
   * constructing anything.
   */
  private Binding<PasswordBoxDialogFragment> dialogFragment;

  /**
   * 
   * Constructor
   * 
   */
  public HelpContentFragment$$InjectAdapter() {
    // Not a singleton: each get builds a separate fragment.
    super("com.ixvafen.passwordbox.fragment.HelpContentFragment", "members/com.ixvafen.passwordbox.fragment.HelpContentFragment", false, HelpContentFragment.class);
  }

  /**
   * 
   * (non-Javadoc)
   *
   * @see dagger.internal.Binding#attach(dagger.internal.Linker)
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    freemiumService = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", HelpContentFragment.class, getClass().getClassLoader());
    dialogFragment = (Binding<PasswordBoxDialogFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", HelpContentFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * 
   * (non-Javadoc)
   *
   * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Only members dependencies are reported, since the no-argument constructor takes nothing
    // injected.
    injectMembers.add(freemiumService);
    injectMembers.add(dialogFragment);
  }

  /**
   * 
   * (non-Javadoc)
   *
   * @see dagger.internal.Binding#get()
   */
  @Override
  public HelpContentFragment get() {
    HelpContentFragment result = new HelpContentFragment();
    injectMembers(result);
    return result;
  }

  /**
   * 
   * (non-Javadoc)
   *
   * @see dagger.MembersInjector#injectMembers(java.lang.Object)
   */
  @Override
  public void injectMembers(HelpContentFragment object) {
    // HelpContentFragment.onViewCreated reads this field when it chooses the link movement method,
    // so it must be set before that line runs.
    object.freemiumService = freemiumService.get();
    dialogFragment.injectMembers(object);
  }
}
