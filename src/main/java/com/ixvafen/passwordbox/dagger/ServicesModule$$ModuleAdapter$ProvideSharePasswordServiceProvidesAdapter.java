/*
 * Makes a SharePasswordService available by linking the SharePasswordServiceProxy binding and
 * returning its instance through ServicesModule.provideSharePasswordService. The linker must call
 * attach before get. getDependencies exposes the single proxy dependency, which lets the graph
 * validate it and order linking.
 */
package com.ixvafen.passwordbox.dagger;

public final class ServicesModule$$ModuleAdapter$ProvideSharePasswordServiceProvidesAdapter extends dagger.internal.ProvidesBinding<com.ixvafen.passwordbox.api.SharePasswordService> implements javax.inject.Provider<com.ixvafen.passwordbox.api.SharePasswordService> {
  private final ServicesModule module;
  private dagger.internal.Binding<com.ixvafen.passwordbox.api.proxy.SharePasswordServiceProxy> sharePasswordServiceProxyBinding;

  public ServicesModule$$ModuleAdapter$ProvideSharePasswordServiceProvidesAdapter(ServicesModule module) {
    super("com.ixvafen.passwordbox.api.SharePasswordService", true, "com.ixvafen.passwordbox.dagger.ServicesModule", "provideSharePasswordService");
    this.module = module;
    setLibrary(true);
  }
  @Override
  public final void attach(dagger.internal.Linker linker) {
    sharePasswordServiceProxyBinding = (dagger.internal.Binding<com.ixvafen.passwordbox.api.proxy.SharePasswordServiceProxy>)linker.requestBinding("com.ixvafen.passwordbox.api.proxy.SharePasswordServiceProxy", ServicesModule.class, getClass().getClassLoader()); 
  }
  @Override
  public final void getDependencies(java.util.Set<dagger.internal.Binding<?>> dependencies, java.util.Set<dagger.internal.Binding<?>> injectMembersDependencies) {
    dependencies.add(sharePasswordServiceProxyBinding);
  }
  @Override
  public final com.ixvafen.passwordbox.api.SharePasswordService get() {
    // get does not cache anything itself; it asks the proxy binding for an instance and calls the
    // module every time, and the module returns that same instance.
    return module.provideSharePasswordService(sharePasswordServiceProxyBinding.get()); 
   }
}
