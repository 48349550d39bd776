/*
 * Supplies KillSwitch to a Dagger object graph. KillSwitch has a no-argument constructor, so both
 * Context and SharedPreferencesHelper are field dependencies. get builds the instance and fills
 * both fields. attach must run before get or injectMembers, because the binding fields are null
 * until then.
 */
package com.ixvafen.passwordbox.business;

import android.content.Context;

import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class KillSwitch$$InjectAdapter extends Binding<KillSwitch> implements MembersInjector<KillSwitch>, Provider<KillSwitch> {
  private Binding<Context> contextBinding;
  private Binding<SharedPreferencesHelper> preferencesHelperBinding;

  public KillSwitch$$InjectAdapter() {
    // true marks the binding as a singleton, matching the @Singleton on KillSwitch.
    super("com.ixvafen.passwordbox.business.KillSwitch", "members/com.ixvafen.passwordbox.business.KillSwitch", true, KillSwitch.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", KillSwitch.class, getClass().getClassLoader());
    preferencesHelperBinding = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", KillSwitch.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve dependency information for ordering graph
   * traversal.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because the constructor consumes no dependencies.
    injectMembersBindings.add(contextBinding);
    injectMembersBindings.add(preferencesHelperBinding);
  }

  @Override
  public KillSwitch get() {
    KillSwitch result = new KillSwitch();
    injectFields(result);
    return result;
  }

  @Override
  public void injectMembers(KillSwitch object) {
    injectFields(object);
  }

  private void injectFields(KillSwitch object) {
    // context must be set before isKillSwitchEngaged runs, since it reads the package info through
    // it.
    object.context = contextBinding.get();
    object.preferencesHelper = preferencesHelperBinding.get();
  }
}
