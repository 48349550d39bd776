/*
 * Provides Dagger 1 with a way to build the singleton BrowserMachine and fill in its injected
 * fields. The linker first calls attach to resolve the three dependency bindings, and only then
 * can get or injectMembers run. get builds the machine from the Context binding and then calls
 * injectMembers, which sets the DAO and shared-state fields.
 */
package com.ixvafen.autofiller;

import android.content.Context;

import com.ixvafen.autofiller.db.AssetMobileUrlDAO;
import com.ixvafen.autofiller.state.BrowserAutoFillerSharedState;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link BrowserMachine} and injects its members.
 */
public final class BrowserMachine$$InjectAdapter extends Binding<BrowserMachine> implements MembersInjector<BrowserMachine>,
    Provider<BrowserMachine> {

  private Binding<Context> contextBinding;
  private Binding<AssetMobileUrlDAO> assetMobileUrlDAOBinding;
  private Binding<BrowserAutoFillerSharedState> sharedStateBinding;

  public BrowserMachine$$InjectAdapter() {
    // The third argument, true, marks the binding as a singleton, which matches @Singleton on
    // BrowserMachine.
    super("com.ixvafen.autofiller.BrowserMachine",
        "members/com.ixvafen.autofiller.BrowserMachine",
        true, BrowserMachine.class);
  }

  @Override public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", BrowserMachine.class,
        getClass().getClassLoader());
    assetMobileUrlDAOBinding = (Binding<AssetMobileUrlDAO>) linker.requestBinding("com.ixvafen.autofiller.db.AssetMobileUrlDAO",
        BrowserMachine.class, getClass().getClassLoader());
    sharedStateBinding = (Binding<BrowserAutoFillerSharedState>) linker.requestBinding("com.ixvafen.autofiller.state.BrowserAutoFillerSharedState",
        BrowserMachine.class, getClass().getClassLoader());
  }

  /**
   * Context goes into the get set because the constructor needs it, while the DAO and shared state
   * are field injections and go into injectMembers.
   */
  @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    get.add(contextBinding);
    injectMembers.add(assetMobileUrlDAOBinding);
    injectMembers.add(sharedStateBinding);
  }

  @Override public BrowserMachine get() {
    BrowserMachine result = new BrowserMachine(
        contextBinding.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(BrowserMachine object) {
    object.assetMobileUrlDAO = assetMobileUrlDAOBinding.get();
    object.sharedState = sharedStateBinding.get();
  }
}
