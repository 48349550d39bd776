/*
 * Dagger binding that can build a new ManageInvitationsFragment and fill its injected members.
 * attach must run first, so the linker resolves the ReferralBridge binding and the members binding
 * of PasswordBoxFragment. After that, get creates a fragment, and injectMembers sets
 * referralBridge and hands the rest to the superclass's injection.
 */
package com.ixvafen.passwordbox.ui.invitations;

import com.ixvafen.passwordbox.api.jsbridge.ReferralBridge;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} "implementation" that can provide injected
 * instances of {@code com.ixvafen.passwordbox.ui.invitations.ManageInvitationsFragment}
 * and inject the {@code @Inject}-annotated fields of
 * instances.
 */
public final class ManageInvitationsFragment$$InjectAdapter extends Binding<ManageInvitationsFragment>
    implements Provider<ManageInvitationsFragment>, MembersInjector<ManageInvitationsFragment>
{
  private Binding<ReferralBridge> referralBridgeBinding;
  private Binding<PasswordBoxFragment> fragmentBinding;

  public ManageInvitationsFragment$$InjectAdapter() {
    // The first key serves provision and the members/ key serves member injection; false marks the
    // binding as not a singleton.
    super("com.ixvafen.passwordbox.ui.invitations.ManageInvitationsFragment",
      "members/com.ixvafen.passwordbox.ui.invitations.ManageInvitationsFragment", false, ManageInvitationsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    referralBridgeBinding = (Binding<ReferralBridge>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.ReferralBridge", ManageInvitationsFragment.class, getClass().getClassLoader());
    // The members/ key requests the superclass's member injector rather than an instance, so
    // fields declared in PasswordBoxFragment are filled in the same pass.
    fragmentBinding = (Binding<PasswordBoxFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", ManageInvitationsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are listed as member dependencies, so the linker links them before injectMembers can
    // use them.
    injectMembersBindings.add(referralBridgeBinding);
    injectMembersBindings.add(fragmentBinding);
  }

  @Override
  public ManageInvitationsFragment get() {
    ManageInvitationsFragment result = new ManageInvitationsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ManageInvitationsFragment object) {
    object.referralBridge = referralBridgeBinding.get();
    // This class's own field is set first, then the superclass's fields.
    fragmentBinding.injectMembers(object);
  }
}
