/*
 * Dagger binding that builds SharePasswordServiceProxy from four other bindings. attach asks the
 * linker for the offline service, bridge service, ServiceManager and Bus by their key strings and
 * keeps the results in fields. getDependencies reports those same four bindings, and get reads
 * each one and passes the values to the proxy constructor. attach has to run before get, because
 * get dereferences the fields that attach sets.
 */
package com.ixvafen.passwordbox.api.proxy;

import com.ixvafen.passwordbox.api.jsbridge.SharePasswordBridge;
import com.ixvafen.passwordbox.api.local.SharePasswordOffline;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SharePasswordServiceProxy$$InjectAdapter extends Binding implements Provider{
  private Binding<SharePasswordOffline> offlineBinding;
  private Binding<SharePasswordBridge> bridgeBinding;
  private Binding<ServiceManager> managerBinding;
  private Binding<Bus> busBinding;

  public SharePasswordServiceProxy$$InjectAdapter() {
    // The first key serves requests for the proxy type itself and the "members/" key serves member
    // injection; the class argument ties the binding to SharePasswordServiceProxy.
    super("com.ixvafen.passwordbox.api.proxy.SharePasswordServiceProxy", "members/com.ixvafen.passwordbox.api.proxy.SharePasswordServiceProxy", false, SharePasswordServiceProxy.class);
  }

  @Override
  public void attach(Linker linker) {
    offlineBinding = (Binding<SharePasswordOffline>) linker.requestBinding("com.ixvafen.passwordbox.api.local.SharePasswordOffline", SharePasswordServiceProxy.class, getClass().getClassLoader());
    bridgeBinding = (Binding<SharePasswordBridge>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.SharePasswordBridge", SharePasswordServiceProxy.class, getClass().getClassLoader());
    managerBinding = (Binding<ServiceManager>) linker.requestBinding("com.ixvafen.passwordbox.api.proxy.ServiceManager", SharePasswordServiceProxy.class, getClass().getClassLoader());
    busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SharePasswordServiceProxy.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    // All four go into getBindings because they are constructor arguments; nothing is added to
    // injectMembersBindings, since the proxy declares no injected fields.
    getBindings.add(offlineBinding);
    getBindings.add(bridgeBinding);
    getBindings.add(managerBinding);
    getBindings.add(busBinding);
  }

  @Override
  public Object get() {
    // Each call builds a new proxy, and the proxy constructor registers with ServiceManager and
    // the Bus, so every call repeats that registration.
    SharePasswordServiceProxy result = new SharePasswordServiceProxy(offlineBinding.get(), bridgeBinding.get(), managerBinding.get(), busBinding.get());
    return result;
  }
}
