/*
 * Dagger binding for AccessibilityMonitorService. attach obtains the Context binding from the
 * linker, getDependencies reports it, and get constructs the service with that context, so attach
 * has to run first. The true constructor flag marks the binding as a singleton, matching the class
 * annotation.
 */
package com.ixvafen.passwordbox.settings;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding which injects the dependencies of
 * {@link AccessibilityMonitorService}'s {@code @Inject}-annotated constructor.
 */
public final class AccessibilityMonitorService$$InjectAdapter extends Binding implements Provider {
  private Binding<Context> contextBinding;

  @Override
  public final Object get() {
    return new AccessibilityMonitorService(contextBinding.get());
  }

  public AccessibilityMonitorService$$InjectAdapter() {
    super("com.ixvafen.passwordbox.settings.AccessibilityMonitorService", "members/com.ixvafen.passwordbox.settings.AccessibilityMonitorService", true, AccessibilityMonitorService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void attach(Linker linker) {
    // The requesting class is passed so that linker errors can name who needed the Context.
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", AccessibilityMonitorService.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set getBindings, Set injectMembersBindings) {
    getBindings.add(contextBinding);
  }
}
