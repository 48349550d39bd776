/*
 * Tells the graph what PasswordBoxSupportModule offers: the member-injectable types in INJECTS and
 * five singleton bindings registered by getBindings. Each binding is backed by an adapter that
 * calls back into the same module instance. There is no newModule override, so the caller must
 * build the module, which fits its only constructor requiring the application.
 */
package com.ixvafen.passwordbox.dagger;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

public final class PasswordBoxSupportModule$$ModuleAdapter extends ModuleAdapter<PasswordBoxSupportModule> {
  /**
   * The members/ prefix marks keys for members injection, so the graph can fill the injected
   * fields of these classes.
   */
  private static final String[] INJECTS = { "members/com.ixvafen.passwordbox.data.BrowserTabStore", "members/com.ixvafen.passwordbox.data.PackageDomains", "members/com.ixvafen.passwordbox.tools.SharedPreferencesHelper", "members/com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl", "members/com.ixvafen.passwordbox.communication.BrowserJavascriptBridge" };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[0];
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public PasswordBoxSupportModule$$ModuleAdapter() {
    // The flags mean it overrides nothing, is not complete (the credential adapter requests
    // CredentialProviderImpl, which this module does not bind), and is a library module.
    super(PasswordBoxSupportModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public void getBindings(BindingsGroup map, PasswordBoxSupportModule module) {
    map.contributeProvidesBinding("com.ixvafen.passwordbox.PasswordBoxApplicationSupport", new PasswordBoxSupportModule$$ModuleAdapter$ProvideApplicationSupportProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.Context", new PasswordBoxSupportModule$$ModuleAdapter$ProvideContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.SharedPreferences", new PasswordBoxSupportModule$$ModuleAdapter$ProvideSharedPreferencesProvidesAdapter(module));
    map.contributeProvidesBinding("com.securepreferences.SecurePreferences", new PasswordBoxSupportModule$$ModuleAdapter$ProvideSecurePreferencesProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvafen.passwordbox.keyboard.CredentialProviderInterface", new PasswordBoxSupportModule$$ModuleAdapter$ProvideCredentialProviderProvidesAdapter(module));
  }
}
