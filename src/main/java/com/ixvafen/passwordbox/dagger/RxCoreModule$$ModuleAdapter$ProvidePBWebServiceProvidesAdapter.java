/*
 * Binds PBWebService to RxCoreModule's providePBWebService. As a singleton binding, the service is
 * built once and reused by PBManager and other injectors.
 */
package com.ixvafen.passwordbox.dagger;

import com.ixvafen.api.v0.PBWebService;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class RxCoreModule$$ModuleAdapter$ProvidePBWebServiceProvidesAdapter extends ProvidesBinding<PBWebService>
    implements Provider<PBWebService> {
  private final RxCoreModule module;

  public RxCoreModule$$ModuleAdapter$ProvidePBWebServiceProvidesAdapter(RxCoreModule module) {
    super("com.ixvafen.api.v0.PBWebService", true, "com.ixvafen.passwordbox.dagger.RxCoreModule", "providePBWebService");
    this.module = module;
    setLibrary(true);
  }

  @Override public PBWebService get() {
    return module.providePBWebService();
  }
}
