/*
 * Binds the Otto event Bus by delegating to BusModule.provideBus(). The singleton flag passed in
 * the constructor makes every poster and subscriber share one Bus.
 */
package com.ixvafen.passwordbox.dagger;

import com.squareup.otto.Bus;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A binding for {@link com.ixvafen.passwordbox.dagger.BusModule#provideBus()}
 */
public final class BusModule$$ModuleAdapter$ProvideBusProvidesAdapter extends ProvidesBinding<Bus> implements Provider<Bus> {
  private final BusModule module;

  @Override public Bus get() {
    return module.provideBus();
  }

  public BusModule$$ModuleAdapter$ProvideBusProvidesAdapter(BusModule module) {
    super("com.squareup.otto.Bus", true, "com.ixvafen.passwordbox.dagger.BusModule", "provideBus");
    this.module = module;
    // Marked as library, so full-graph validation does not report the Bus binding if nothing
    // injects it.
    setLibrary(true);
  }
}
