/*
 * Describes ServicesModule to the dependency graph. It lists the member-injected classes the
 * module declares as entry points and registers one provides adapter for each of the module's six
 * provide methods. getBindings puts all six adapters into the binding group with the same module
 * instance, and each adapter later resolves its own dependency and calls back into that instance.
 * newModule creates the instance when one is needed. The module declares no static injections and
 * includes no other modules, is not complete, and is flagged as a library.
 */
package com.ixvafen.passwordbox.dagger;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for {@link ServicesModule}.
 */
public final class ServicesModule$$ModuleAdapter extends ModuleAdapter<ServicesModule> {
  /**
   * Each entry uses the members/ prefix, which keys the members injection of one class. The four
   * proxy classes that the provides adapters request are listed here as well, next to the bridges
   * and services.
   */
  private static final String[] INJECTS = { "members/com.ixvafen.passwordbox.analytics.AnalyticsToolbox", "members/com.ixvafen.passwordbox.preference.DefaultUsername", "members/com.ixvafen.passwordbox.api.SessionManager", "members/com.ixvafen.passwordbox.api.SessionPreferencesManager", "members/com.ixvafen.passwordbox.api.proxy.ServiceManager", "members/com.ixvafen.passwordbox.api.jsbridge.AssetBridge", "members/com.ixvafen.passwordbox.api.jsbridge.FeedbackBridge", "members/com.ixvafen.passwordbox.api.jsbridge.SharePasswordBridge", "members/com.ixvafen.passwordbox.api.jsbridge.UserManagementBridge", "members/com.ixvafen.passwordbox.api.jsbridge.BillingBridge", "members/com.ixvafen.passwordbox.api.jsbridge.LegacyBridge", "members/com.ixvafen.passwordbox.api.jsbridge.MailBridge", "members/com.ixvafen.passwordbox.api.jsbridge.ReferralBridge", "members/com.ixvafen.passwordbox.api.jsbridge.MetaFetcherUpdate", "members/com.ixvafen.passwordbox.api.local.UserManagementOffline", "members/com.ixvafen.passwordbox.api.local.LocalStorageManager", "members/com.ixvafen.passwordbox.tools.AutoLockManager", "members/com.ixvafen.passwordbox.api.jsbridge.TabLockBridge", "members/com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage", "members/com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge", "members/com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsServiceMock", "members/com.ixvafen.passwordbox.business.BillingService", "members/com.ixvafen.passwordbox.business.FreemiumService", "members/com.ixvafen.passwordbox.business.KillSwitch", "members/com.ixvafen.passwordbox.business.UsageTracker", "members/com.ixvafen.passwordbox.business.SocialSharing", "members/com.ixvafen.passwordbox.analytics.ImAliveService", "members/com.ixvafen.passwordbox.keyboard.CredentialProviderImpl", "members/com.ixvafen.passwordbox.api.proxy.AssetServiceProxy", "members/com.ixvafen.passwordbox.api.proxy.FeedbackServiceProxy", "members/com.ixvafen.passwordbox.api.proxy.SharePasswordServiceProxy", "members/com.ixvafen.passwordbox.api.proxy.UserManagementServiceProxy", "members/com.ixvafen.passwordbox.communication.PBCommunication", "members/com.ixvafen.passwordbox.settings.AccessibilityMonitorService", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public ServicesModule$$ModuleAdapter() {
    // The arguments, in order, are the module class, the entry points, no static injections, and
    // overrides false, so these bindings cannot replace others. Then come no included modules,
    // complete false, so this module may rely on bindings supplied elsewhere, and library true, so
    // unused bindings are not reported.
    super(ServicesModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }
  @Override
  public final void getBindings(BindingsGroup map, ServicesModule module) {
    // Each key here must equal the key the matching adapter passes to its superclass, or the graph
    // would register a binding under one name that claims to provide another.
    map.contributeProvidesBinding("com.ixvafen.passwordbox.api.AssetService", new ServicesModule$$ModuleAdapter$ProvideAssetServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvafen.passwordbox.api.FeedbackService", new ServicesModule$$ModuleAdapter$ProvideFeedbackServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvafen.passwordbox.api.SharePasswordService", new ServicesModule$$ModuleAdapter$ProvideSharePasswordServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvafen.passwordbox.api.UserManagementService", new ServicesModule$$ModuleAdapter$ProvideUserManagementServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService", new ServicesModule$$ModuleAdapter$ProvideSecuredItemsServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvafen.passwordbox.api.jsbridge.TabLockService", new ServicesModule$$ModuleAdapter$ProvideTabLockServiceProvidesAdapter(module));
  }
  @Override
  public final ServicesModule newModule() {
    // A plain no-argument construction is enough because the module keeps no state; every provide
    // method only returns its argument.
    return new ServicesModule();
  }
}
