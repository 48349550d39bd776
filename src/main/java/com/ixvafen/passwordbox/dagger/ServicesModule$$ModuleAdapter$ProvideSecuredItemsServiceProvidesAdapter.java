/*
 * Makes a SecuredItemsService available, keyed under the communication package, from the
 * SecuredItemsBridge binding rather than from a proxy. attach resolves the bridge, getDependencies
 * reports it, and get passes the bridge instance to ServicesModule.provideSecuredItemsService,
 * which returns it as the service.
 */
package com.ixvafen.passwordbox.dagger;

public final class ServicesModule$$ModuleAdapter$ProvideSecuredItemsServiceProvidesAdapter extends dagger.internal.ProvidesBinding<com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService> implements javax.inject.Provider<com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService> {
  private final ServicesModule module;
  private dagger.internal.Binding<com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge> securedItemsBridgeBinding;

  public ServicesModule$$ModuleAdapter$ProvideSecuredItemsServiceProvidesAdapter(ServicesModule module) {
    super("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService", true, "com.ixvafen.passwordbox.dagger.ServicesModule", "provideSecuredItemsService");
    this.module = module;
    setLibrary(true);
  }
  @Override
  public final void attach(dagger.internal.Linker linker) {
    securedItemsBridgeBinding = (dagger.internal.Binding<com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge>)linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge", ServicesModule.class, getClass().getClassLoader()); 
  }
  @Override
  public final void getDependencies(java.util.Set<dagger.internal.Binding<?>> dependencies, java.util.Set<dagger.internal.Binding<?>> injectMembersDependencies) {
    // Only the provision dependency is recorded. injectMembersDependencies is left untouched
    // because this binding injects no members into what it returns.
    dependencies.add(securedItemsBridgeBinding);
  }
  @Override
  public final com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService get() {
    return module.provideSecuredItemsService(securedItemsBridgeBinding.get()); 
   }
}
