/*
 * Binds PBManager for RxCoreModule. attach resolves the PBWebService binding, and getDependencies
 * reports it to the linker. get builds the manager by passing the resolved web service into
 * providePBManager.
 */
package com.ixvafen.passwordbox.dagger;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.PBWebService;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class RxCoreModule$$ModuleAdapter$ProvidePBManagerProvidesAdapter extends ProvidesBinding<PBManager>
    implements Provider<PBManager> {
  private final RxCoreModule module;
  /**
   * Assigned in attach; get dereferences it, so attach must run before the first get.
   */
  private Binding<PBWebService> webServiceBinding;

  public RxCoreModule$$ModuleAdapter$ProvidePBManagerProvidesAdapter(RxCoreModule module) {
    super("com.ixvafen.api.v0.PBManager", true, "com.ixvafen.passwordbox.dagger.RxCoreModule", "providePBManager");
    this.module = module;
    setLibrary(true);
  }

  @Override public void attach(Linker linker) {
    webServiceBinding = (Binding<PBWebService>) linker.requestBinding("com.ixvafen.api.v0.PBWebService", RxCoreModule.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(webServiceBinding);
  }

  @Override public PBManager get() {
    // The web service comes from its own singleton binding, so the manager shares it with any
    // other class that injects PBWebService.
    return module.providePBManager(webServiceBinding.get());
  }
}
