package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.preference.DefaultUsername;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class file for the {@code DefaultUsernameFragment}'s {@code @Inject} annotated members.
 * 
 */
public final class DefaultUsernameFragment$$InjectAdapter extends Binding<DefaultUsernameFragment> implements Provider<DefaultUsernameFragment>, MembersInjector<DefaultUsernameFragment> {
  private Binding<DefaultUsername> defaultUsername;
  private Binding<SessionManager> sessionManager;
  private Binding<PasswordBoxFragment> supertype;

  public DefaultUsernameFragment$$InjectAdapter() {
    // First key provides the fragment, second injects its members; false means not a singleton, so
    // get() builds a new fragment each call.
    super("com.ixvafen.passwordbox.fragment.DefaultUsernameFragment", "members/com.ixvafen.passwordbox.fragment.DefaultUsernameFragment", false, DefaultUsernameFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    defaultUsername = (Binding<DefaultUsername>) linker.requestBinding("com.ixvafen.passwordbox.preference.DefaultUsername", DefaultUsernameFragment.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", DefaultUsernameFragment.class, getClass().getClassLoader());
    // The "members/" key names field injection of the base class, not a provider of it.
    supertype = (Binding<PasswordBoxFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", DefaultUsernameFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members dependencies only, since get() calls the no-argument constructor and
    // needs nothing for construction.
    injectMembersBindings.add(defaultUsername);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisions instance satisfying the contract for
   * {@code Provider<DefaultUsernameFragment>}.
   */
  @Override
  public DefaultUsernameFragment get() {
    // Builds through the no-argument constructor, then fills fields, same as injecting an existing
    // instance.
    DefaultUsernameFragment result = new DefaultUsernameFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<DefaultUsernameFragment>}.
   */
  @Override
  public void injectMembers(DefaultUsernameFragment object) {
    // This class's fields are set first, then the base class's fields through supertype.
    object.defaultUsername = defaultUsername.get();
    object.sessionManager = sessionManager.get();
    supertype.injectMembers(object);
  }

}
