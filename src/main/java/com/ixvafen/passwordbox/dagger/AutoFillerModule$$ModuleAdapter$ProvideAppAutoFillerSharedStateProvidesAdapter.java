/*
 * Makes AutoFillerModule.provideAppAutoFillerSharedState() the graph's binding for
 * AppAutoFillerSharedState, with get() forwarding to the module instance given to the constructor.
 * The provider method takes no arguments, so the binding needs no attach() or getDependencies()
 * step.
 */
package com.ixvafen.passwordbox.dagger;

import com.ixvafen.autofiller.state.AppAutoFillerSharedState;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A binding for {@link com.ixvafen.passwordbox.dagger.AutoFillerModule#provideAppAutoFillerSharedState()}
 */
public final class AutoFillerModule$$ModuleAdapter$ProvideAppAutoFillerSharedStateProvidesAdapter extends ProvidesBinding<AppAutoFillerSharedState> implements Provider<AppAutoFillerSharedState> {
  private final AutoFillerModule module;

  @Override public AppAutoFillerSharedState get() {
    return module.provideAppAutoFillerSharedState();
  }

  public AutoFillerModule$$ModuleAdapter$ProvideAppAutoFillerSharedStateProvidesAdapter(AutoFillerModule module) {
    // The true argument marks the binding as singleton, matching @Singleton on the module method,
    // so the graph shares one instance.
    super("com.ixvafen.autofiller.state.AppAutoFillerSharedState", true, "com.ixvafen.passwordbox.dagger.AutoFillerModule", "provideAppAutoFillerSharedState");
    this.module = module;
    setLibrary(false);
  }
}
