/*
 * Lets Dagger create DebugMenuFragment and fill its injected fields: attach looks up the bindings,
 * getDependencies reports them, and get or injectMembers use them. attach must run first, because
 * both binding fields stay null until then.
 */
package com.ixvafen.passwordbox.fragment.menu;

import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Manages instances of {@link com.ixvafen.passwordbox.fragment.menu.DebugMenuFragment} instances.
 * This class exists in the same package as the {@link com.ixvafen.passwordbox.fragment.menu.DebugMenuFragment}
 * it manages.
 */
public final class DebugMenuFragment$$InjectAdapter extends Binding<DebugMenuFragment> implements MembersInjector<DebugMenuFragment>, Provider<DebugMenuFragment> {
  /**
   * Resolved in attach; its get() supplies the fragment's freemiumService field.
   */
  private Binding<FreemiumService> freemiumService;
  /**
   * Members binding of PasswordBoxFragment, which fills the fields the fragment inherits.
   */
  private Binding<PasswordBoxFragment> supertype;

  public DebugMenuFragment$$InjectAdapter() {
    // The false flag means the binding is not a singleton, so each get() builds a new fragment.
    super("com.ixvafen.passwordbox.fragment.menu.DebugMenuFragment", "members/com.ixvafen.passwordbox.fragment.menu.DebugMenuFragment", false, DebugMenuFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    freemiumService = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", DebugMenuFragment.class, getClass().getClassLoader());
    // The false flag accepts a superclass with no injected members of its own.
    supertype = (Binding<PasswordBoxFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", DebugMenuFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member bindings are listed, because get() uses the no-argument constructor and needs
    // nothing else.
    injectMembersBindings.add(freemiumService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DebugMenuFragment get() {
    DebugMenuFragment result = new DebugMenuFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DebugMenuFragment object) {
    object.freemiumService = freemiumService.get();
    // The subclass field is set first, then the superclass binding fills the inherited fields.
    supertype.injectMembers(object);
  }

}
