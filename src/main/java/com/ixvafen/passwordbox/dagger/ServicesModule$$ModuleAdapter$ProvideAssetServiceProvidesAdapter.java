/*
 * Makes an AssetService available by handing the linked AssetServiceProxy to
 * ServicesModule.provideAssetService, which returns that proxy under the interface key. The linker
 * calls attach first to resolve the proxy binding. getDependencies then reports that binding so
 * the graph can be checked, and get builds the value on demand. The true flag passed to the
 * superclass marks the result as a singleton.
 */
package com.ixvafen.passwordbox.dagger;

public final class ServicesModule$$ModuleAdapter$ProvideAssetServiceProvidesAdapter extends dagger.internal.ProvidesBinding<com.ixvafen.passwordbox.api.AssetService> implements javax.inject.Provider<com.ixvafen.passwordbox.api.AssetService> {
  private final ServicesModule module;
  private dagger.internal.Binding<com.ixvafen.passwordbox.api.proxy.AssetServiceProxy> assetServiceProxyBinding;

  public ServicesModule$$ModuleAdapter$ProvideAssetServiceProvidesAdapter(ServicesModule module) {
    super("com.ixvafen.passwordbox.api.AssetService", true, "com.ixvafen.passwordbox.dagger.ServicesModule", "provideAssetService");
    this.module = module;
    setLibrary(true);
  }
  @Override
  public final void attach(dagger.internal.Linker linker) {
    // This has to run before get, because assetServiceProxyBinding stays null until the linker has
    // filled it here.
    assetServiceProxyBinding = (dagger.internal.Binding<com.ixvafen.passwordbox.api.proxy.AssetServiceProxy>)linker.requestBinding("com.ixvafen.passwordbox.api.proxy.AssetServiceProxy", ServicesModule.class, getClass().getClassLoader()); 
  }
  @Override
  public final void getDependencies(java.util.Set<dagger.internal.Binding<?>> dependencies, java.util.Set<dagger.internal.Binding<?>> injectMembersDependencies) {
    dependencies.add(assetServiceProxyBinding);
  }
  @Override
  public final com.ixvafen.passwordbox.api.AssetService get() {
    return module.provideAssetService(assetServiceProxyBinding.get()); 
   }
}
