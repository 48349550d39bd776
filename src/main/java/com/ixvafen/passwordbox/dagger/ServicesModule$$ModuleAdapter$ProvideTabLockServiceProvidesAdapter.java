/*
 * Makes a TabLockService available from the TabLockBridge binding. attach looks up the bridge,
 * getDependencies reports it, and get returns the bridge instance through
 * ServicesModule.provideTabLockService. The superclass receives the singleton flag and the names
 * of the module and method.
 */
package com.ixvafen.passwordbox.dagger;

public final class ServicesModule$$ModuleAdapter$ProvideTabLockServiceProvidesAdapter extends dagger.internal.ProvidesBinding<com.ixvafen.passwordbox.api.jsbridge.TabLockService> implements javax.inject.Provider<com.ixvafen.passwordbox.api.jsbridge.TabLockService> {
  private final ServicesModule module;
  private dagger.internal.Binding<com.ixvafen.passwordbox.api.jsbridge.TabLockBridge> tabLockBridgeBinding;

  public ServicesModule$$ModuleAdapter$ProvideTabLockServiceProvidesAdapter(ServicesModule module) {
    super("com.ixvafen.passwordbox.api.jsbridge.TabLockService", true, "com.ixvafen.passwordbox.dagger.ServicesModule", "provideTabLockService");
    this.module = module;
    setLibrary(true);
  }
  @Override
  public final void attach(dagger.internal.Linker linker) {
    // The lookup passes the bridge's key, the requesting module class and this adapter's class
    // loader; the cast is needed because requestBinding returns an untyped Binding.
    tabLockBridgeBinding = (dagger.internal.Binding<com.ixvafen.passwordbox.api.jsbridge.TabLockBridge>)linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.TabLockBridge", ServicesModule.class, getClass().getClassLoader()); 
  }
  @Override
  public final void getDependencies(java.util.Set<dagger.internal.Binding<?>> dependencies, java.util.Set<dagger.internal.Binding<?>> injectMembersDependencies) {
    dependencies.add(tabLockBridgeBinding);
  }
  @Override
  public final com.ixvafen.passwordbox.api.jsbridge.TabLockService get() {
    return module.provideTabLockService(tabLockBridgeBinding.get()); 
   }
}
