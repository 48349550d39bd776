/*
 * Binds android.content.Context to the module's provideContext, so an injected Context is the
 * application context and not an activity.
 */
package com.ixvafen.passwordbox.dagger;

import android.content.Context;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class PasswordBoxSupportModule$$ModuleAdapter$ProvideContextProvidesAdapter extends ProvidesBinding<Context>
    implements Provider<Context> {
  private final PasswordBoxSupportModule module;

  public PasswordBoxSupportModule$$ModuleAdapter$ProvideContextProvidesAdapter(PasswordBoxSupportModule module) {
    // The last two strings name the module and the method that supply the value.
    super("android.content.Context", true, "com.ixvafen.passwordbox.dagger.PasswordBoxSupportModule", "provideContext");
    this.module = module;
    setLibrary(true);
  }

  @Override public Context get() {
    return module.provideContext();
  }
}
