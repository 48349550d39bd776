/*
 * Supplies AutoLockFragment instances to the Dagger object graph and fills their injected fields.
 * The Linker resolves the bindings in attach, getDependencies reports them, and get or
 * injectMembers then use them. attach must run before either of those, or both binding fields are
 * still null.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.tools.AutoLockManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AutoLockFragment$$InjectAdapter extends Binding<AutoLockFragment> implements Provider<AutoLockFragment>, MembersInjector<AutoLockFragment> {
  private Binding<AutoLockManager> autoLockManager;
  private Binding<PasswordBoxDialogFragment> supertype;

  public AutoLockFragment$$InjectAdapter() {
    super("com.ixvafen.passwordbox.fragment.AutoLockFragment", "members/com.ixvafen.passwordbox.fragment.AutoLockFragment", false, AutoLockFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // The manager is requested by its fully qualified key. The supertype request uses the members
    // key, so it covers only the parent's injectable fields and never constructs a parent
    // instance.
    autoLockManager = (Binding<AutoLockManager>) linker.requestBinding("com.ixvafen.passwordbox.tools.AutoLockManager", AutoLockFragment.class, getClass().getClassLoader());
    supertype = (Binding<PasswordBoxDialogFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", AutoLockFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(autoLockManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AutoLockFragment get() {
    AutoLockFragment result = new AutoLockFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AutoLockFragment object) {
    // The fragment's own field is set first, then the parent chain fills the inherited injected
    // fields.
    object.autoLockManager = autoLockManager.get();
    supertype.injectMembers(object);
  }

}
