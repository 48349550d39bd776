package com.ixvafen.passwordbox.ui.preference;

import com.ixvafen.passwordbox.business.FreemiumService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link BasicProfilePreference}.
 */
public final class BasicProfilePreference$$InjectAdapter extends Binding<BasicProfilePreference> implements MembersInjector<BasicProfilePreference> {
  private Binding<FreemiumService> freemiumBinding;

  public BasicProfilePreference$$InjectAdapter() {
    // A null provide key means this binding only fills the fields of an existing instance and
    // never creates one.
    super(null, "members/com.ixvafen.passwordbox.ui.preference.BasicProfilePreference", false, BasicProfilePreference.class);
  }

  /**
   * Used internally to link bindings/injections together.
   */
  @Override public void attach(Linker linker) {
    // Must run before injectMembers, or freemiumBinding is still null there.
    freemiumBinding = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", BasicProfilePreference.class, getClass().getClassLoader());
  }

  /**
   * Adds the binding's member dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(freemiumBinding);
  }

  /**
   * Injects any {@link javax.inject.Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override public void injectMembers(BasicProfilePreference object) {
    // Calls the binding's get() once for each injected instance.
    object.freemiumService = freemiumBinding.get();
  }

}
