/*
 * Binds CredentialProviderInterface to a CredentialProviderImpl obtained from the graph. attach
 * looks up the implementation's binding, and getDependencies reports it to the linker. get then
 * asks that binding for an instance and passes it through the module's provideCredentialProvider.
 */
package com.ixvafen.passwordbox.dagger;

import com.ixvafen.passwordbox.keyboard.CredentialProviderImpl;
import com.ixvafen.passwordbox.keyboard.CredentialProviderInterface;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class PasswordBoxSupportModule$$ModuleAdapter$ProvideCredentialProviderProvidesAdapter extends ProvidesBinding<CredentialProviderInterface>
    implements Provider<CredentialProviderInterface> {
  private final PasswordBoxSupportModule module;
  /**
   * Null until attach runs, so get and getDependencies depend on attach having been called first.
   */
  private Binding<CredentialProviderImpl> credentialProviderBinding;

  public PasswordBoxSupportModule$$ModuleAdapter$ProvideCredentialProviderProvidesAdapter(PasswordBoxSupportModule module) {
    super("com.ixvafen.passwordbox.keyboard.CredentialProviderInterface", true, "com.ixvafen.passwordbox.dagger.PasswordBoxSupportModule", "provideCredentialProvider");
    this.module = module;
    setLibrary(true);
  }

  @Override public void attach(Linker linker) {
    credentialProviderBinding = (Binding<CredentialProviderImpl>) linker.requestBinding("com.ixvafen.passwordbox.keyboard.CredentialProviderImpl", PasswordBoxSupportModule.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Goes into getBindings, not injectMembersBindings, because the dependency is consumed through
    // get rather than by field injection.
    getBindings.add(credentialProviderBinding);
  }

  @Override public CredentialProviderInterface get() {
    return module.provideCredentialProvider(credentialProviderBinding.get());
  }
}
