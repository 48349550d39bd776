/*
 * Supplies FreemiumService to a Dagger object graph. attach resolves one binding per dependency,
 * and getDependencies reports them so the graph can order linking. get builds the service from the
 * Context binding and then fills the six remaining fields. attach must run before get or
 * injectMembers, because every binding field stays null until then. injectMembers runs only the
 * field step, on an instance that already exists.
 */
package com.ixvafen.passwordbox.business;

import android.content.Context;

import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FreemiumService$$InjectAdapter extends Binding<FreemiumService> implements MembersInjector<FreemiumService>, Provider<FreemiumService> {
  private Binding<Context> contextBinding;
  private Binding<PBCommunication> communicationBinding;
  private Binding<JavascriptBridgeImpl> javascriptBridgeBinding;
  private Binding<SharedPreferencesHelper> preferencesHelperBinding;
  private Binding<AnalyticsToolbox> analyticsToolboxBinding;
  private Binding<LocalStorageManager> localStorageManagerBinding;
  private Binding<Bus> busBinding;

  public FreemiumService$$InjectAdapter() {
    // The first key is used for provision and the second for members injection; true marks the
    // binding as a singleton, matching the @Singleton on FreemiumService.
    super("com.ixvafen.passwordbox.business.FreemiumService", "members/com.ixvafen.passwordbox.business.FreemiumService", true, FreemiumService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified type name, with FreemiumService named as the
    // class that requires it.
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", FreemiumService.class, getClass().getClassLoader());
    communicationBinding = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", FreemiumService.class, getClass().getClassLoader());
    javascriptBridgeBinding = (Binding<JavascriptBridgeImpl>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl", FreemiumService.class, getClass().getClassLoader());
    preferencesHelperBinding = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", FreemiumService.class, getClass().getClassLoader());
    analyticsToolboxBinding = (Binding<AnalyticsToolbox>) linker.requestBinding("com.ixvafen.passwordbox.analytics.AnalyticsToolbox", FreemiumService.class, getClass().getClassLoader());
    localStorageManagerBinding = (Binding<LocalStorageManager>) linker.requestBinding("com.ixvafen.passwordbox.api.local.LocalStorageManager", FreemiumService.class, getClass().getClassLoader());
    busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FreemiumService.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve dependency information for ordering graph
   * traversal.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context is consumed by the constructor, so it goes in getBindings; the other six are field
    // dependencies and go in injectMembersBindings.
    getBindings.add(contextBinding);
    injectMembersBindings.add(communicationBinding);
    injectMembersBindings.add(javascriptBridgeBinding);
    injectMembersBindings.add(preferencesHelperBinding);
    injectMembersBindings.add(analyticsToolboxBinding);
    injectMembersBindings.add(localStorageManagerBinding);
    injectMembersBindings.add(busBinding);
  }

  @Override
  public FreemiumService get() {
    // The FreemiumService constructor also injects itself through the application's object graph,
    // and injectFields then assigns the same fields again from these bindings.
    FreemiumService result = new FreemiumService(contextBinding.get());
    injectFields(result);
    return result;
  }

  @Override
  public void injectMembers(FreemiumService object) {
    injectFields(object);
  }

  /**
   * Assigns the protected and package-visible fields directly, which only works from inside the
   * same package.
   */
  private void injectFields(FreemiumService object) {
    object.communication = communicationBinding.get();
    object.javascriptBridge = javascriptBridgeBinding.get();
    object.preferencesHelper = preferencesHelperBinding.get();
    object.analyticsToolbox = analyticsToolboxBinding.get();
    object.localStorageManager = localStorageManagerBinding.get();
    object.bus = busBinding.get();
  }
}
