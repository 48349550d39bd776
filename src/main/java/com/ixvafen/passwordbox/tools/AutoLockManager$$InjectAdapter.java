/*
 * Tells Dagger how to build an AutoLockManager: attach looks up bindings for its two constructor
 * arguments and its bus field. get builds the object from the first two, then fills the field.
 * attach must run before get or injectMembers, since both read the bindings it sets.
 */
package com.ixvafen.passwordbox.tools;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AutoLockManager$$InjectAdapter extends Binding<AutoLockManager> implements MembersInjector<AutoLockManager>, Provider<AutoLockManager> {
  private Binding<Context> contextBinding;
  private Binding<SharedPreferencesHelper> preferencesHelperBinding;
  private Binding<Bus> busBinding;

  public AutoLockManager$$InjectAdapter() {
    // The two keys are the provider key and the members-injection key; true marks the binding as a
    // singleton, matching the class's scope.
    super("com.ixvafen.passwordbox.tools.AutoLockManager", "members/com.ixvafen.passwordbox.tools.AutoLockManager", true, AutoLockManager.class);
  }

  @Override public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", AutoLockManager.class, getClass().getClassLoader());
    preferencesHelperBinding = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", AutoLockManager.class, getClass().getClassLoader());
    busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AutoLockManager.class, getClass().getClassLoader());
  }

  /**
   * Context and helper are needed to construct the object, while the bus is only needed for member
   * injection, so they go into separate sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
    getBindings.add(preferencesHelperBinding);
    injectMembersBindings.add(busBinding);
  }

  @Override public AutoLockManager get() {
    AutoLockManager result = new AutoLockManager(contextBinding.get(), preferencesHelperBinding.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(AutoLockManager object) {
    object.bus = busBinding.get();
  }

}
