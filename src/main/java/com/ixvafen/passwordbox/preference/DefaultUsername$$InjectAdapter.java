/*
 * Dagger binding that builds DefaultUsername by hand. attach asks the linker for the
 * SharedPreferencesHelper and SessionManager bindings, getDependencies reports both to the graph,
 * and get passes their current values to the constructor. attach must therefore run before get,
 * which dereferences both fields.
 */
package com.ixvafen.passwordbox.preference;

import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding which injects the dependencies of
 * {@link DefaultUsername}'s {@code @Inject}-annotated constructor.
 */
public final class DefaultUsername$$InjectAdapter extends Binding implements Provider {
  private Binding<SharedPreferencesHelper> preferencesHelperBinding;
  private Binding<SessionManager> sessionManagerBinding;

  @Override
  @SuppressWarnings("unchecked")
  public final Object get() {
    // Argument order matches the DefaultUsername constructor: preferences helper first, session
    // manager second.
    return new DefaultUsername(preferencesHelperBinding.get(), sessionManagerBinding.get());
  }

  public DefaultUsername$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on
    // DefaultUsername.
    super("com.ixvafen.passwordbox.preference.DefaultUsername", "members/com.ixvafen.passwordbox.preference.DefaultUsername", true, DefaultUsername.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void attach(Linker linker) {
    preferencesHelperBinding = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", DefaultUsername.class, getClass().getClassLoader());
    sessionManagerBinding = (Binding<SessionManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", DefaultUsername.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set getBindings, Set injectMembersBindings) {
    getBindings.add(preferencesHelperBinding);
    getBindings.add(sessionManagerBinding);
  }
}
