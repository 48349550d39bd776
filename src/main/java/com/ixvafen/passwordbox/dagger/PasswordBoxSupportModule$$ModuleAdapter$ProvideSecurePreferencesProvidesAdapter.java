/*
 * Binds SecurePreferences to the module's provideSecurePreferences. Because the binding is a
 * singleton, the store the module creates is built once and shared by every injection site.
 */
package com.ixvafen.passwordbox.dagger;

import com.securepreferences.SecurePreferences;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class PasswordBoxSupportModule$$ModuleAdapter$ProvideSecurePreferencesProvidesAdapter extends ProvidesBinding<SecurePreferences>
    implements Provider<SecurePreferences> {
  private final PasswordBoxSupportModule module;

  public PasswordBoxSupportModule$$ModuleAdapter$ProvideSecurePreferencesProvidesAdapter(PasswordBoxSupportModule module) {
    // This key string must match the one PasswordBoxSupportModule$$ModuleAdapter registers this
    // adapter under.
    super("com.securepreferences.SecurePreferences", true, "com.ixvafen.passwordbox.dagger.PasswordBoxSupportModule", "provideSecurePreferences");
    this.module = module;
    setLibrary(true);
  }

  @Override public SecurePreferences get() {
    return module.provideSecurePreferences();
  }
}
