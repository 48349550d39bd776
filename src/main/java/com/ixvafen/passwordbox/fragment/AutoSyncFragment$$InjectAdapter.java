/*
 * Supplies AutoSyncFragment instances to Dagger and fills their injected fields. attach resolves
 * the MailBridge binding and the parent's members binding. get builds the fragment with its no-arg
 * constructor and hands it to injectMembers. attach must run first, because both binding fields
 * start out null.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.api.jsbridge.MailBridge;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AutoSyncFragment$$InjectAdapter extends Binding<AutoSyncFragment> implements Provider<AutoSyncFragment>, MembersInjector<AutoSyncFragment> {
  private Binding<MailBridge> mailBridge;
  private Binding<PasswordBoxFragment> supertype;

  public AutoSyncFragment$$InjectAdapter() {
    super("com.ixvafen.passwordbox.fragment.AutoSyncFragment", "members/com.ixvafen.passwordbox.fragment.AutoSyncFragment", false, AutoSyncFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mailBridge = (Binding<MailBridge>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.MailBridge", AutoSyncFragment.class, getClass().getClassLoader());
    supertype = (Binding<PasswordBoxFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", AutoSyncFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are member-injection dependencies only. Nothing goes into getBindings, because
    // construction needs no arguments.
    injectMembersBindings.add(mailBridge);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AutoSyncFragment get() {
    AutoSyncFragment result = new AutoSyncFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AutoSyncFragment object) {
    object.mailBridge = mailBridge.get();
    // After mailBridge is set, the parent binding fills the injected fields inherited from
    // PasswordBoxFragment.
    supertype.injectMembers(object);
  }

}
