/*
 * Supplies ChangeMasterPasswordFragment instances to Dagger and fills its four injected services.
 * attach resolves each service by its fully qualified key, plus the parent's members-only binding.
 * getDependencies reports all five as member-injection dependencies. get constructs the fragment
 * with the no-arg constructor and then calls injectMembers. The bindings are null until attach
 * runs, so get and injectMembers rely on the Linker having attached this adapter first.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ChangeMasterPasswordFragment$$InjectAdapter extends Binding<ChangeMasterPasswordFragment> implements Provider<ChangeMasterPasswordFragment>, MembersInjector<ChangeMasterPasswordFragment> {
  private Binding<UserManagementService> userManagementService;
  private Binding<AssetService> assetService;
  private Binding<SecuredItemsService> securedItemsService;
  private Binding<SessionManager> sessionManager;
  private Binding<PasswordBoxFragment> supertype;

  public ChangeMasterPasswordFragment$$InjectAdapter() {
    // The two keys are the provide key and the members key. get creates a new fragment on every
    // call.
    super("com.ixvafen.passwordbox.fragment.ChangeMasterPasswordFragment", "members/com.ixvafen.passwordbox.fragment.ChangeMasterPasswordFragment", false, ChangeMasterPasswordFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    userManagementService = (Binding<UserManagementService>) linker.requestBinding("com.ixvafen.passwordbox.api.UserManagementService", ChangeMasterPasswordFragment.class, getClass().getClassLoader());
    assetService = (Binding<AssetService>) linker.requestBinding("com.ixvafen.passwordbox.api.AssetService", ChangeMasterPasswordFragment.class, getClass().getClassLoader());
    securedItemsService = (Binding<SecuredItemsService>) linker.requestBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService", ChangeMasterPasswordFragment.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", ChangeMasterPasswordFragment.class, getClass().getClassLoader());
    // The members key asks only for field injection of PasswordBoxFragment, not for a way to
    // construct it.
    supertype = (Binding<PasswordBoxFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", ChangeMasterPasswordFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(userManagementService);
    injectMembersBindings.add(assetService);
    injectMembersBindings.add(securedItemsService);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ChangeMasterPasswordFragment get() {
    ChangeMasterPasswordFragment result = new ChangeMasterPasswordFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChangeMasterPasswordFragment object) {
    // Each service is taken from its binding on every injection; supertype fills the parent's
    // fields afterwards.
    object.userManagementService = userManagementService.get();
    object.assetService = assetService.get();
    object.securedItemsService = securedItemsService.get();
    object.sessionManager = sessionManager.get();
    supertype.injectMembers(object);
  }

}
