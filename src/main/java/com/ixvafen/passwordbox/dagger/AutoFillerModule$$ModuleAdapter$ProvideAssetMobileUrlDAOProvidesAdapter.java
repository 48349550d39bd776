/*
 * Binds AssetMobileUrlDAO by calling AutoFillerModule.provideAssetMobileUrlDAO with a Context
 * taken from the graph. The linker must call attach() before get(), because attach() fills
 * contextBinding and get() dereferences it. getDependencies() reports that Context binding so the
 * graph sees the dependency.
 */
package com.ixvafen.passwordbox.dagger;

import android.content.Context;

import com.ixvafen.autofiller.db.AssetMobileUrlDAO;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.ixvafen.passwordbox.dagger.AutoFillerModule#provideAssetMobileUrlDAO(android.content.Context)}
 */
public final class AutoFillerModule$$ModuleAdapter$ProvideAssetMobileUrlDAOProvidesAdapter extends ProvidesBinding<AssetMobileUrlDAO> implements Provider<AssetMobileUrlDAO> {
  private final AutoFillerModule module;
  /**
   * Null until attach() runs, then holds the linker's binding for the android.content.Context key.
   */
  private Binding<Context> contextBinding;

  @Override public AssetMobileUrlDAO get() {
    return module.provideAssetMobileUrlDAO(contextBinding.get());
  }

  public AutoFillerModule$$ModuleAdapter$ProvideAssetMobileUrlDAOProvidesAdapter(AutoFillerModule module) {
    super("com.ixvafen.autofiller.db.AssetMobileUrlDAO", true, "com.ixvafen.passwordbox.dagger.AutoFillerModule", "provideAssetMobileUrlDAO");
    this.module = module;
    setLibrary(false);
  }

  @Override public void attach(Linker linker) {
    // AutoFillerModule.class is passed as the requiring type, so a missing Context binding is
    // reported against that module.
    contextBinding = (Binding<Context>)linker.requestBinding("android.content.Context", AutoFillerModule.class, getClass().getClassLoader());
  }

  /**
   * Only contextBinding is added, since the provider method needs nothing else and this binding
   * injects no members.
   */
  @Override public void getDependencies(Set getBindings, Set injectMembersBindings) {
    getBindings.add(contextBinding);
  }
}
