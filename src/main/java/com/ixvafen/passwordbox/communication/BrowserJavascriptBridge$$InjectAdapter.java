/*
 * Creates BrowserJavascriptBridge instances for the Dagger 1 object graph through constructor
 * injection. The linker first calls attach, which resolves a binding for each of the seven
 * constructor arguments by its fully qualified class name. getDependencies then reports those
 * bindings so the graph can link and check them. Finally get asks each binding for its value and
 * builds the bridge, so get depends on attach having run first.
 */
package com.ixvafen.passwordbox.communication;

import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.data.PackageDomains;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Each Binding field holds one resolved constructor dependency and stays null until attach assigns
 * it.
 */
public final class BrowserJavascriptBridge$$InjectAdapter extends Binding<BrowserJavascriptBridge> implements Provider<BrowserJavascriptBridge> {
  private Binding<JavascriptBridgeImpl> javascriptBridge;
  private Binding<Bus> eventBus;
  private Binding<FreemiumService> freemiumService;
  private Binding<PackageDomains> packageDomains;
  private Binding<UserManagementService> userManagementService;
  private Binding<AssetService> assetService;
  private Binding<SharedPreferencesHelper> sharedPrefHelper;

  public BrowserJavascriptBridge$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, a singleton flag set to true
    // to match the @Singleton class, and the class named as requiring these bindings.
    super("com.ixvafen.passwordbox.communication.BrowserJavascriptBridge", "members/com.ixvafen.passwordbox.communication.BrowserJavascriptBridge", true, BrowserJavascriptBridge.class);
  }

  @Override
  public final void attach(Linker linker) {
    // The key is the dependency's qualified class name, and BrowserJavascriptBridge is passed as
    // the requester so a missing binding is reported against it.
    javascriptBridge = (Binding<JavascriptBridgeImpl>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl", BrowserJavascriptBridge.class, getClass().getClassLoader());
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", BrowserJavascriptBridge.class, getClass().getClassLoader());
    freemiumService = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", BrowserJavascriptBridge.class, getClass().getClassLoader());
    packageDomains = (Binding<PackageDomains>) linker.requestBinding("com.ixvafen.passwordbox.data.PackageDomains", BrowserJavascriptBridge.class, getClass().getClassLoader());
    userManagementService = (Binding<UserManagementService>) linker.requestBinding("com.ixvafen.passwordbox.api.UserManagementService", BrowserJavascriptBridge.class, getClass().getClassLoader());
    assetService = (Binding<AssetService>) linker.requestBinding("com.ixvafen.passwordbox.api.AssetService", BrowserJavascriptBridge.class, getClass().getClassLoader());
    sharedPrefHelper = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", BrowserJavascriptBridge.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into getBindings because they are constructor arguments; injectMembersBindings
    // gets nothing because no field is injected.
    getBindings.add(javascriptBridge);
    getBindings.add(eventBus);
    getBindings.add(freemiumService);
    getBindings.add(packageDomains);
    getBindings.add(userManagementService);
    getBindings.add(assetService);
    getBindings.add(sharedPrefHelper);
  }

  @Override
  public final BrowserJavascriptBridge get() {
    // The argument order must match the parameter order of the @Inject constructor.
    return new BrowserJavascriptBridge(javascriptBridge.get(), eventBus.get(), freemiumService.get(), packageDomains.get(), userManagementService.get(), assetService.get(), sharedPrefHelper.get());
  }

}
