/*
 * Makes AutoFillerModule.provideBrowserAutoFillerSharedState() the graph's binding for
 * BrowserAutoFillerSharedState, with get() forwarding to the stored module instance. The provider
 * takes no arguments, so nothing has to be linked before get().
 */
package com.ixvafen.passwordbox.dagger;

import com.ixvafen.autofiller.state.BrowserAutoFillerSharedState;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A binding for {@link com.ixvafen.passwordbox.dagger.AutoFillerModule#provideBrowserAutoFillerSharedState()}
 */
public final class AutoFillerModule$$ModuleAdapter$ProvideBrowserAutoFillerSharedStateProvidesAdapter extends ProvidesBinding<BrowserAutoFillerSharedState> implements Provider<BrowserAutoFillerSharedState> {
  private final AutoFillerModule module;

  @Override public BrowserAutoFillerSharedState get() {
    return module.provideBrowserAutoFillerSharedState();
  }

  public AutoFillerModule$$ModuleAdapter$ProvideBrowserAutoFillerSharedStateProvidesAdapter(AutoFillerModule module) {
    // The true argument marks the binding as singleton, so every injection site receives the same
    // browser state object.
    super("com.ixvafen.autofiller.state.BrowserAutoFillerSharedState", true, "com.ixvafen.passwordbox.dagger.AutoFillerModule", "provideBrowserAutoFillerSharedState");
    this.module = module;
    setLibrary(false);
  }
}
