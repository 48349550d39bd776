/*
 * Registers RxCoreModule's two singleton bindings, the web service and the manager, and declares
 * PBManager as member-injectable.
 */
package com.ixvafen.passwordbox.dagger;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

public final class RxCoreModule$$ModuleAdapter extends ModuleAdapter<RxCoreModule> {
  private static final String[] INJECTS = { "members/com.ixvafen.api.v0.PBManager" };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[0];
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public RxCoreModule$$ModuleAdapter() {
    super(RxCoreModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public RxCoreModule newModule() {
    // RxCoreModule has a no-argument constructor, so the graph can create it itself, unlike the
    // support module.
    return new RxCoreModule();
  }

  @Override public void getBindings(BindingsGroup map, RxCoreModule module) {
    map.contributeProvidesBinding("com.ixvafen.api.v0.PBWebService", new RxCoreModule$$ModuleAdapter$ProvidePBWebServiceProvidesAdapter(module));
    // Order here does not matter, because the manager adapter resolves the web service later, in
    // attach.
    map.contributeProvidesBinding("com.ixvafen.api.v0.PBManager", new RxCoreModule$$ModuleAdapter$ProvidePBManagerProvidesAdapter(module));
  }
}
