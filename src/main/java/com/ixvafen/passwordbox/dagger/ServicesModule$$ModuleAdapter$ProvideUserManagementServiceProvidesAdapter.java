/*
 * Makes a UserManagementService available by resolving the UserManagementServiceProxy binding
 * during attach. That binding is reported from getDependencies, and get sends its instance through
 * ServicesModule.provideUserManagementService, which returns it as the interface.
 */
package com.ixvafen.passwordbox.dagger;

public final class ServicesModule$$ModuleAdapter$ProvideUserManagementServiceProvidesAdapter extends dagger.internal.ProvidesBinding<com.ixvafen.passwordbox.api.UserManagementService> implements javax.inject.Provider<com.ixvafen.passwordbox.api.UserManagementService> {
  private final ServicesModule module;
  private dagger.internal.Binding<com.ixvafen.passwordbox.api.proxy.UserManagementServiceProxy> userManagementServiceProxyBinding;

  public ServicesModule$$ModuleAdapter$ProvideUserManagementServiceProvidesAdapter(ServicesModule module) {
    super("com.ixvafen.passwordbox.api.UserManagementService", true, "com.ixvafen.passwordbox.dagger.ServicesModule", "provideUserManagementService");
    this.module = module;
    setLibrary(true);
  }
  @Override
  public final void attach(dagger.internal.Linker linker) {
    userManagementServiceProxyBinding = (dagger.internal.Binding<com.ixvafen.passwordbox.api.proxy.UserManagementServiceProxy>)linker.requestBinding("com.ixvafen.passwordbox.api.proxy.UserManagementServiceProxy", ServicesModule.class, getClass().getClassLoader()); 
  }
  @Override
  public final void getDependencies(java.util.Set<dagger.internal.Binding<?>> dependencies, java.util.Set<dagger.internal.Binding<?>> injectMembersDependencies) {
    // If this dependency were omitted, the graph would not see that UserManagementService needs
    // the proxy, so a missing proxy binding would surface only when get runs.
    dependencies.add(userManagementServiceProxyBinding);
  }
  @Override
  public final com.ixvafen.passwordbox.api.UserManagementService get() {
    return module.provideUserManagementService(userManagementServiceProxyBinding.get()); 
   }
}
