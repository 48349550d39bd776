/*
 * Dagger binding that builds UserManagementServiceProxy from four other bindings. attach resolves
 * the offline service, bridge service, ServiceManager and Bus through the linker by their key
 * strings. getDependencies reports those four bindings, and get reads their values and calls the
 * proxy constructor with them. attach must run before get, because the fields are null until then.
 */
package com.ixvafen.passwordbox.api.proxy;

import com.ixvafen.passwordbox.api.jsbridge.UserManagementBridge;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UserManagementServiceProxy$$InjectAdapter extends Binding implements Provider{
  private Binding<UserManagementOffline> offlineBinding;
  private Binding<UserManagementBridge> bridgeBinding;
  private Binding<ServiceManager> managerBinding;
  private Binding<Bus> busBinding;

  public UserManagementServiceProxy$$InjectAdapter() {
    // The plain key serves requests for the proxy type and the "members/" key serves member
    // injection of the same class.
    super("com.ixvafen.passwordbox.api.proxy.UserManagementServiceProxy", "members/com.ixvafen.passwordbox.api.proxy.UserManagementServiceProxy", false, UserManagementServiceProxy.class);
  }

  @Override
  public void attach(Linker linker) {
    offlineBinding = (Binding<UserManagementOffline>) linker.requestBinding("com.ixvafen.passwordbox.api.local.UserManagementOffline", UserManagementServiceProxy.class, getClass().getClassLoader());
    bridgeBinding = (Binding<UserManagementBridge>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.UserManagementBridge", UserManagementServiceProxy.class, getClass().getClassLoader());
    managerBinding = (Binding<ServiceManager>) linker.requestBinding("com.ixvafen.passwordbox.api.proxy.ServiceManager", UserManagementServiceProxy.class, getClass().getClassLoader());
    busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", UserManagementServiceProxy.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    // Only getBindings is filled, because every dependency is a constructor argument and the proxy
    // has no injected fields.
    getBindings.add(offlineBinding);
    getBindings.add(bridgeBinding);
    getBindings.add(managerBinding);
    getBindings.add(busBinding);
  }

  @Override
  public Object get() {
    // Every call creates a new proxy, and its constructor registers with ServiceManager and
    // subscribes to the Bus again.
    UserManagementServiceProxy result = new UserManagementServiceProxy(offlineBinding.get(), bridgeBinding.get(), managerBinding.get(), busBinding.get());
    return result;
  }
}
