/*
 * Binds OverlayDAO by handing a Context from the graph to AutoFillerModule.providesOverlayDAO.
 * attach() fills contextBinding and must precede get(), which dereferences it. getDependencies()
 * lists that one Context binding as this provider's only requirement.
 */
package com.ixvafen.passwordbox.dagger;

import android.content.Context;

import com.ixvafen.autofiller.db.OverlayDAO;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.ixvafen.passwordbox.dagger.AutoFillerModule#providesOverlayDAO(android.content.Context)}
 */
public final class AutoFillerModule$$ModuleAdapter$ProvidesOverlayDAOProvidesAdapter extends ProvidesBinding<OverlayDAO> implements Provider<OverlayDAO> {
  private final AutoFillerModule module;
  /**
   * Stays null until attach(); after that it resolves the android.content.Context dependency.
   */
  private Binding<Context> contextBinding;

  @Override public OverlayDAO get() {
    return module.providesOverlayDAO(contextBinding.get());
  }

  public AutoFillerModule$$ModuleAdapter$ProvidesOverlayDAOProvidesAdapter(AutoFillerModule module) {
    super("com.ixvafen.autofiller.db.OverlayDAO", true, "com.ixvafen.passwordbox.dagger.AutoFillerModule", "providesOverlayDAO");
    this.module = module;
    setLibrary(false);
  }

  @Override public void attach(Linker linker) {
    // AutoFillerModule.class is named as the requiring type, so an unbound Context is reported
    // against that module.
    contextBinding = (Binding<Context>)linker.requestBinding("android.content.Context", AutoFillerModule.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set getBindings, Set injectMembersBindings) {
    getBindings.add(contextBinding);
  }
}
