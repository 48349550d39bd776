/*
 * Builds SecuredItemsBridge instances for Dagger 1 and fills their injected fields. attach must
 * run first: it resolves the six bindings that get and injectMembers read, and until then they are
 * null. get passes the application binding's value to the constructor and then runs injectMembers.
 * injectMembers sets the four fields of this class and hands the object to BaseBridge's members
 * binding. getDependencies reports the application binding as a constructor dependency and the
 * other five as member-injection dependencies.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SecuredItemsBridge$$InjectAdapter extends Binding<SecuredItemsBridge> implements Provider<SecuredItemsBridge>, MembersInjector<SecuredItemsBridge> {
  private Binding<PasswordBoxApplicationSupport> application;
  private Binding<PBCommunication> pbCommunication;
  private Binding<SecuredItemsLocalStorage> securedItemsLocalStorage;
  private Binding<Bus> eventBus;
  private Binding<LocalStorageManager> localStorageManager;
  private Binding<BaseBridge> supertype;

  public SecuredItemsBridge$$InjectAdapter() {
    // The arguments are the key under which instances are provided, the key for member injection
    // only, the flag false so that each get call builds a new bridge, and the class used to report
    // errors.
    super("com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge", "members/com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge", false, SecuredItemsBridge.class);
  }

  @Override
  public final void attach(Linker linker) {
    application = (Binding<PasswordBoxApplicationSupport>) linker.requestBinding("com.ixvafen.passwordbox.PasswordBoxApplicationSupport", SecuredItemsBridge.class, getClass().getClassLoader());
    pbCommunication = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", SecuredItemsBridge.class, getClass().getClassLoader());
    securedItemsLocalStorage = (Binding<SecuredItemsLocalStorage>) linker.requestBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage", SecuredItemsBridge.class, getClass().getClassLoader());
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SecuredItemsBridge.class, getClass().getClassLoader());
    localStorageManager = (Binding<LocalStorageManager>) linker.requestBinding("com.ixvafen.passwordbox.api.local.LocalStorageManager", SecuredItemsBridge.class, getClass().getClassLoader());
    // The trailing flags let BaseBridge's members binding resolve even if BaseBridge declares no
    // injected members of its own.
    supertype = (Binding<BaseBridge>) linker.requestBinding("members/com.ixvafen.passwordbox.api.jsbridge.BaseBridge", SecuredItemsBridge.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(application);
    injectMembersBindings.add(pbCommunication);
    injectMembersBindings.add(securedItemsLocalStorage);
    injectMembersBindings.add(eventBus);
    injectMembersBindings.add(localStorageManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public final SecuredItemsBridge get() {
    // BaseBridge's constructor already injects the fields from the graph; injectMembers sets them
    // again.
    SecuredItemsBridge result = new SecuredItemsBridge(application.get());
    injectMembers(result);
    return result;
  }

  @Override
  public final void injectMembers(SecuredItemsBridge object) {
    object.pbCommunication = pbCommunication.get();
    object.securedItemsLocalStorage = securedItemsLocalStorage.get();
    object.eventBus = eventBus.get();
    object.localStorageManager = localStorageManager.get();
    // Fields declared by the superclass are set after those of this class, through BaseBridge's
    // own members binding.
    supertype.injectMembers(object);
  }

}
