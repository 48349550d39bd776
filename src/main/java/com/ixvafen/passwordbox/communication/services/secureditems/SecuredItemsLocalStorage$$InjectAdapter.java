/*
 * Supplies SecuredItemsLocalStorage to the Dagger object graph: attach asks the linker for the Bus
 * binding, getDependencies reports it as needed for construction, and get passes the resolved Bus
 * to the storage's constructor. attach must run before get, since bus is null until then.
 */
package com.ixvafen.passwordbox.communication.services.secureditems;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SecuredItemsLocalStorage$$InjectAdapter extends Binding<SecuredItemsLocalStorage> implements Provider<SecuredItemsLocalStorage> {
  private Binding<Bus> bus;

  public SecuredItemsLocalStorage$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class's @Singleton annotation.
    super("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage", "members/com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage", true, SecuredItemsLocalStorage.class);
  }

  @Override public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SecuredItemsLocalStorage.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(bus);
  }

  @Override public SecuredItemsLocalStorage get() {
    SecuredItemsLocalStorage result = new SecuredItemsLocalStorage(bus.get());
    return result;
  }
}
