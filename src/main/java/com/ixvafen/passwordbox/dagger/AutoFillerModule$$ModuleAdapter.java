/*
 * Registers AutoFillerModule with the object graph. The constructor passes the injectable types
 * and module flags to ModuleAdapter. newModule() builds a module instance. getBindings() wraps
 * each provider method in its adapter and adds the adapter to the BindingsGroup under the provided
 * type's key. All five adapters share the one module instance that getBindings() receives.
 */
package com.ixvafen.passwordbox.dagger;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * A manifest of the dependency binding methods defined on {@code com.ixvafen.passwordbox.dagger.AutoFillerModule}.
 */
public final class AutoFillerModule$$ModuleAdapter extends ModuleAdapter<AutoFillerModule> {
  private static final String[] INJECTS = { "members/com.ixvafen.autofiller.PasswordBoxAccessibilityServiceImpl", "members/com.ixvafen.autofiller.AutoFillerStateMachine", "members/com.ixvafen.autofiller.AutoFillerService", "members/com.ixvafen.autofiller.BrowserMachine", "members/com.ixvafen.autofiller.OverlayWindow", "members/com.ixvafen.passwordbox.tools.SharedPreferencesHelper", "members/com.ixvafen.autofiller.OverlayWebSocketServer", "members/com.ixvafen.passwordbox.api.onetap.OTAUpdateService", };
  /**
   * This module requests no static-field injection and includes no other modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public AutoFillerModule$$ModuleAdapter() {
    // The remaining arguments are: overrides false; complete false, so the module may depend on
    // bindings such as Context from other modules; and library false.
    super(AutoFillerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override
  public AutoFillerModule newModule() {
    return new AutoFillerModule();
  }

  @Override
  public void getBindings(BindingsGroup map, AutoFillerModule module) {
    // Each key string equals the key its adapter passes to ProvidesBinding, so both registration
    // and lookup refer to the same binding.
    map.contributeProvidesBinding("com.ixvafen.autofiller.state.AppAutoFillerSharedState", new AutoFillerModule$$ModuleAdapter$ProvideAppAutoFillerSharedStateProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvafen.autofiller.state.BrowserAutoFillerSharedState", new AutoFillerModule$$ModuleAdapter$ProvideBrowserAutoFillerSharedStateProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvafen.autofiller.db.SimpleSignatureDAO", new AutoFillerModule$$ModuleAdapter$ProvideSimpleSignatureDAOProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvafen.autofiller.db.AssetMobileUrlDAO", new AutoFillerModule$$ModuleAdapter$ProvideAssetMobileUrlDAOProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvafen.autofiller.db.OverlayDAO", new AutoFillerModule$$ModuleAdapter$ProvidesOverlayDAOProvidesAdapter(module));
  }
}
