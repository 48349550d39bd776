/*
 * Builds SecuredItemsServiceMock for the Dagger graph in two steps: get calls the constructor with
 * the resolved PasswordBoxApplicationSupport, then injectMembers fills the
 * securedItemsLocalStorage field. attach must run first to resolve both bindings. getDependencies
 * lists the application support as a construction dependency and the storage as a member-injection
 * dependency, which matches how each one is delivered.
 */
package com.ixvafen.passwordbox.communication.services.secureditems;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SecuredItemsServiceMock$$InjectAdapter extends Binding<SecuredItemsServiceMock> implements MembersInjector<SecuredItemsServiceMock>, Provider<SecuredItemsServiceMock> {
  private Binding<PasswordBoxApplicationSupport> applicationSupport;
  private Binding<SecuredItemsLocalStorage> securedItemsLocalStorage;

  public SecuredItemsServiceMock$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so every get builds a new mock
    // instance.
    super("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsServiceMock", "members/com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsServiceMock", false, SecuredItemsServiceMock.class);
  }

  @Override public void attach(Linker linker) {
    applicationSupport = (Binding<PasswordBoxApplicationSupport>) linker.requestBinding("com.ixvafen.passwordbox.PasswordBoxApplicationSupport", SecuredItemsServiceMock.class, getClass().getClassLoader());
    securedItemsLocalStorage = (Binding<SecuredItemsLocalStorage>) linker.requestBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage", SecuredItemsServiceMock.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(applicationSupport);
    injectMembersBindings.add(securedItemsLocalStorage);
  }

  @Override public SecuredItemsServiceMock get() {
    SecuredItemsServiceMock result = new SecuredItemsServiceMock(applicationSupport.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SecuredItemsServiceMock object) {
    // This can also be called on an existing mock to set its storage without constructing a new
    // one.
    object.securedItemsLocalStorage = securedItemsLocalStorage.get();
  }
}
