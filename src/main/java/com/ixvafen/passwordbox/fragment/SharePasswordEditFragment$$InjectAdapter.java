/*
 * Wires dependency injection for the share-edit dialog fragment. attach looks up the share
 * password service and the members binding of the parent dialog fragment type. getDependencies
 * hands both to the object graph, and injectMembers assigns the service field and then lets the
 * parent binding fill the inherited ones. Both injectMembers and get read bindings that only
 * attach sets, so attach has to come first.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.api.SharePasswordService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SharePasswordEditFragment$$InjectAdapter extends Binding<SharePasswordEditFragment> implements MembersInjector<SharePasswordEditFragment>, Provider<SharePasswordEditFragment> {
  private Binding<SharePasswordService> sharePasswordService;
  private Binding<PasswordBoxDialogFragment> dialogFragment;

  public SharePasswordEditFragment$$InjectAdapter() {
    // Not a singleton: each get call returns a newly constructed and injected fragment.
    super("com.ixvafen.passwordbox.fragment.SharePasswordEditFragment", "members/com.ixvafen.passwordbox.fragment.SharePasswordEditFragment", false, SharePasswordEditFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    sharePasswordService = (Binding<SharePasswordService>) linker.requestBinding("com.ixvafen.passwordbox.api.SharePasswordService", SharePasswordEditFragment.class, getClass().getClassLoader());
    // The "members/" key returns an injector for PasswordBoxDialogFragment's own fields, which
    // injectMembers applies to this same instance instead of creating a separate object.
    dialogFragment = (Binding<PasswordBoxDialogFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", SharePasswordEditFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(sharePasswordService);
    injectMembersBindings.add(dialogFragment);
  }

  @Override
  public void injectMembers(SharePasswordEditFragment instance) {
    instance.sharePasswordService = sharePasswordService.get();
    // Runs after the service is assigned, so the parent's injected fields are filled last.
    dialogFragment.injectMembers(instance);
  }

  @Override
  public SharePasswordEditFragment get() {
    SharePasswordEditFragment instance = new SharePasswordEditFragment();
    injectMembers(instance);
    return instance;
  }

}
