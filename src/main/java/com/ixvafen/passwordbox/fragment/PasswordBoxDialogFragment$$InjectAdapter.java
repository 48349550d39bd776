/*
 * Supplies PasswordBoxDialogFragment instances and injects their single bus field. attach resolves
 * the Bus binding, and getDependencies lists it as a members-injection dependency. get constructs
 * a fragment and calls injectMembers, which assigns the bus. Subclass adapters, such as the one
 * for HelpContentFragment, reach this class through its members key to fill the inherited bus.
 */
package com.ixvafen.passwordbox.fragment;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides injection to {@link PasswordBoxDialogFragment}.
 */
public final class PasswordBoxDialogFragment$$InjectAdapter extends Binding<PasswordBoxDialogFragment> implements MembersInjector<PasswordBoxDialogFragment>, Provider<PasswordBoxDialogFragment> {
  /**
   * Stays null until attach runs, so attach must come before get or injectMembers.
   */
  private Binding<Bus> bus;

  /**
   * 
   * Constructor
   * 
   */
  public PasswordBoxDialogFragment$$InjectAdapter() {
    // The second key, with the members/ prefix, is the one subclass adapters request to chain into
    // this injection.
    super("com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", "members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", false, PasswordBoxDialogFragment.class);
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
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", PasswordBoxDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * 
   * (non-Javadoc)
   *
   * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    injectMembers.add(bus);
  }

  /**
   * 
   * (non-Javadoc)
   *
   * @see dagger.internal.Binding#get()
   */
  @Override
  public PasswordBoxDialogFragment get() {
    PasswordBoxDialogFragment result = new PasswordBoxDialogFragment();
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
  public void injectMembers(PasswordBoxDialogFragment object) {
    // Nothing further is delegated here, so this is the end of the injection chain for the dialog
    // fragment hierarchy.
    object.bus = bus.get();
  }
}
