/*
 * Supplies BrowserTabStore to the Dagger graph. attach must run first: it requests the
 * SharedPreferences binding, getDependencies reports that binding so the graph can link it, and
 * get builds a store from the resolved preferences.
 */
package com.ixvafen.passwordbox.data;

import android.content.SharedPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BrowserTabStore$$InjectAdapter extends Binding<BrowserTabStore> implements Provider<BrowserTabStore> {
  private Binding<SharedPreferences> sharedPreferences;

  public BrowserTabStore$$InjectAdapter() {
    super("com.ixvafen.passwordbox.data.BrowserTabStore", "members/com.ixvafen.passwordbox.data.BrowserTabStore", true, BrowserTabStore.class);
  }

  @Override public final void attach(Linker linker) {
    // The key string must match the way SharedPreferences is provided in the graph; the store
    // class is passed as the requester.
    sharedPreferences = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", BrowserTabStore.class, getClass().getClassLoader());
  }

  @Override public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(sharedPreferences);
  }

  @Override public final BrowserTabStore get() {
    return new BrowserTabStore(sharedPreferences.get());
  }
}
