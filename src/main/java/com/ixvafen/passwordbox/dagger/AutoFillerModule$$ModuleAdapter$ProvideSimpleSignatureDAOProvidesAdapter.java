/*
 * Binds SimpleSignatureDAO by passing a graph-supplied Context to
 * AutoFillerModule.provideSimpleSignatureDAO. attach() must run before get(), because it fills
 * contextBinding. getDependencies() exposes that Context binding to graph validation. Because the
 * module opens the DAO before returning it, consumers receive it ready to use.
 */
package com.ixvafen.passwordbox.dagger;

import android.content.Context;

import com.ixvafen.autofiller.db.SimpleSignatureDAO;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.ixvafen.passwordbox.dagger.AutoFillerModule#provideSimpleSignatureDAO(android.content.Context)}
 */
public final class AutoFillerModule$$ModuleAdapter$ProvideSimpleSignatureDAOProvidesAdapter extends ProvidesBinding<SimpleSignatureDAO> implements Provider<SimpleSignatureDAO> {
  private final AutoFillerModule module;
  /**
   * Null until the linker calls attach(), which sets it to the binding for
   * android.content.Context.
   */
  private Binding<Context> contextBinding;

  @Override public SimpleSignatureDAO get() {
    return module.provideSimpleSignatureDAO(contextBinding.get());
  }

  public AutoFillerModule$$ModuleAdapter$ProvideSimpleSignatureDAOProvidesAdapter(AutoFillerModule module) {
    super("com.ixvafen.autofiller.db.SimpleSignatureDAO", true, "com.ixvafen.passwordbox.dagger.AutoFillerModule", "provideSimpleSignatureDAO");
    this.module = module;
    setLibrary(false);
  }

  @Override public void attach(Linker linker) {
    // The Context key is resolved through the linker, so this binding depends on another module
    // supplying Context.
    contextBinding = (Binding<Context>)linker.requestBinding("android.content.Context", AutoFillerModule.class, getClass().getClassLoader());
  }

  /**
   * Reporting contextBinding lets the graph check that Context is bound before this DAO is
   * requested.
   */
  @Override public void getDependencies(Set getBindings, Set injectMembersBindings) {
    getBindings.add(contextBinding);
  }
}
