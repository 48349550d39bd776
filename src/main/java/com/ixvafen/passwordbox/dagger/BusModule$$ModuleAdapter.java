/*
 * Registers BusModule with the object graph. newModule() creates the module, and getBindings()
 * adds its single Bus binding under the com.squareup.otto.Bus key.
 */
package com.ixvafen.passwordbox.dagger;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * A manifest of the dependency binding methods defined on {@code com.ixvafen.passwordbox.dagger.BusModule}.
 */
public final class BusModule$$ModuleAdapter extends ModuleAdapter<BusModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public BusModule$$ModuleAdapter() {
    // complete and library are both true. The module therefore needs no bindings from other
    // modules, and an unused Bus binding is not treated as an error.
    super(BusModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public BusModule newModule() {
    return new BusModule();
  }

  @Override
  public void getBindings(BindingsGroup map, BusModule module) {
    map.contributeProvidesBinding("com.squareup.otto.Bus", new BusModule$$ModuleAdapter$ProvideBusProvidesAdapter(module));
  }
}
