/*
 * Makes ControllerModule.provideSafenotesDisplayMode() the graph's binding for
 * SafenotesDisplayMode, with get() forwarding to the stored module. Because it takes no arguments,
 * the binding links without attach().
 */
package com.ixvafen.passwordbox.dagger;

import com.ixvafen.passwordbox.data.SafenotesDisplayMode;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A binding for {@link com.ixvafen.passwordbox.dagger.ControllerModule#provideSafenotesDisplayMode()}
 */
public final class ControllerModule$$ModuleAdapter$ProvideSafenotesDisplayModeProvidesAdapter extends ProvidesBinding<SafenotesDisplayMode> implements Provider<SafenotesDisplayMode> {
  private final ControllerModule module;

  @Override public SafenotesDisplayMode get() {
    return module.provideSafenotesDisplayMode();
  }

  public ControllerModule$$ModuleAdapter$ProvideSafenotesDisplayModeProvidesAdapter(ControllerModule module) {
    // The true flag makes the binding singleton, so every screen that injects SafenotesDisplayMode
    // sees the same object and its state.
    super("com.ixvafen.passwordbox.data.SafenotesDisplayMode", true, "com.ixvafen.passwordbox.dagger.ControllerModule", "provideSafenotesDisplayMode");
    this.module = module;
    setLibrary(false);
  }
}
