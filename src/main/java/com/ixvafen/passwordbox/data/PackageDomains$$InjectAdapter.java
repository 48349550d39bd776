/*
 * Supplies PackageDomains to the Dagger graph: attach must run first to request the Context
 * binding, getDependencies reports that binding for linking, and get builds an instance from the
 * resolved Context; true marks it singleton.
 */
package com.ixvafen.passwordbox.data;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PackageDomains$$InjectAdapter extends Binding<PackageDomains> implements Provider<PackageDomains> {
  private Binding<Context> context;

  public PackageDomains$$InjectAdapter() {
    super("com.ixvafen.passwordbox.data.PackageDomains", "members/com.ixvafen.passwordbox.data.PackageDomains", true, PackageDomains.class);
  }

  @Override public final void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", PackageDomains.class, getClass().getClassLoader());
  }

  @Override public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override public final PackageDomains get() {
    return new PackageDomains(context.get());
  }
}
