/*
 * Exposes the application object held by PasswordBoxSupportModule as an injectable binding keyed
 * by the PasswordBoxApplicationSupport class name. Its get method hands back whatever the module
 * returns.
 */
package com.ixvafen.passwordbox.dagger;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class PasswordBoxSupportModule$$ModuleAdapter$ProvideApplicationSupportProvidesAdapter extends ProvidesBinding<PasswordBoxApplicationSupport>
    implements Provider<PasswordBoxApplicationSupport> {
  private final PasswordBoxSupportModule module;

  public PasswordBoxSupportModule$$ModuleAdapter$ProvideApplicationSupportProvidesAdapter(PasswordBoxSupportModule module) {
    // The true flag marks the binding as a singleton, so the graph asks the module once and then
    // reuses that instance.
    super("com.ixvafen.passwordbox.PasswordBoxApplicationSupport", true, "com.ixvafen.passwordbox.dagger.PasswordBoxSupportModule", "provideApplicationSupport");
    this.module = module;
    setLibrary(true);
  }

  @Override public PasswordBoxApplicationSupport get() {
    return module.provideApplicationSupport();
  }
}
