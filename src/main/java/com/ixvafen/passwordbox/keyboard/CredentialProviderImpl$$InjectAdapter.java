/*
 * Lets Dagger build CredentialProviderImpl and set its four injected fields. attach resolves one
 * binding per field, and getDependencies reports those bindings so the graph can link them. get
 * creates the object and then calls injectMembers. attach must run before get or injectMembers,
 * which would otherwise dereference null bindings.
 */
package com.ixvafen.passwordbox.keyboard;

import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.api.proxy.AssetServiceProxy;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Manages instances of {@link CredentialProviderImpl} instances.
 * This class exists in the same package as the {@link CredentialProviderImpl}
 * it manages.
 */
public final class CredentialProviderImpl$$InjectAdapter extends Binding<CredentialProviderImpl> implements MembersInjector<CredentialProviderImpl>, Provider<CredentialProviderImpl> {
  /**
   * Each binding is null until attach and supplies the field of the same type.
   */
  private Binding<PBCommunication> pbCommunicationBinding;
  private Binding<JavascriptBridgeImpl> javascriptBridgeBinding;
  private Binding<AssetServiceProxy> assetServiceProxyBinding;
  private Binding<SecuredItemsService> securedItemsServiceBinding;

  public CredentialProviderImpl$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class's @Singleton annotation.
    super("com.ixvafen.passwordbox.keyboard.CredentialProviderImpl", "members/com.ixvafen.passwordbox.keyboard.CredentialProviderImpl", true, CredentialProviderImpl.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the field type's full class name, and CredentialProviderImpl is named as the
    // class that requires it.
    pbCommunicationBinding = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", CredentialProviderImpl.class, getClass().getClassLoader());
    javascriptBridgeBinding = (Binding<JavascriptBridgeImpl>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl", CredentialProviderImpl.class, getClass().getClassLoader());
    assetServiceProxyBinding = (Binding<AssetServiceProxy>) linker.requestBinding("com.ixvafen.passwordbox.api.proxy.AssetServiceProxy", CredentialProviderImpl.class, getClass().getClassLoader());
    securedItemsServiceBinding = (Binding<SecuredItemsService>) linker.requestBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService", CredentialProviderImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member bindings are reported, since construction uses the no-argument constructor.
    injectMembersBindings.add(pbCommunicationBinding);
    injectMembersBindings.add(javascriptBridgeBinding);
    injectMembersBindings.add(assetServiceProxyBinding);
    injectMembersBindings.add(securedItemsServiceBinding);
  }

  @Override
  public CredentialProviderImpl get() {
    CredentialProviderImpl result = new CredentialProviderImpl();
    // Fields are filled right after construction, so callers receive the object with its fields
    // already set.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CredentialProviderImpl object) {
    // No superclass binding is involved; each of the four fields is set directly from its own
    // binding's get().
    object.communication = pbCommunicationBinding.get();
    object.javascriptBridge = javascriptBridgeBinding.get();
    object.assetServiceProxy = assetServiceProxyBinding.get();
    object.securedItemsService = securedItemsServiceBinding.get();
  }

}
