/*
 * Binds android.content.SharedPreferences to the module's provideSharedPreferences. Injected
 * classes get the app's default preferences rather than the separately named SecurePreferences
 * store.
 */
package com.ixvafen.passwordbox.dagger;

import android.content.SharedPreferences;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class PasswordBoxSupportModule$$ModuleAdapter$ProvideSharedPreferencesProvidesAdapter extends ProvidesBinding<SharedPreferences>
    implements Provider<SharedPreferences> {
  private final PasswordBoxSupportModule module;

  public PasswordBoxSupportModule$$ModuleAdapter$ProvideSharedPreferencesProvidesAdapter(PasswordBoxSupportModule module) {
    super("android.content.SharedPreferences", true, "com.ixvafen.passwordbox.dagger.PasswordBoxSupportModule", "provideSharedPreferences");
    this.module = module;
    // The library flag keeps graph validation from reporting this binding as unused when nothing
    // injects it.
    setLibrary(true);
  }

  @Override public SharedPreferences get() {
    return module.provideSharedPreferences();
  }
}
