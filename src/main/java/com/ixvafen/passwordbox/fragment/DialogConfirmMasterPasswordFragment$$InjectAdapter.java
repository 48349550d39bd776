package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.api.SessionManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class file for the {@code DialogConfirmMasterPasswordFragment}'s {@code @Inject} annotated members.
 * 
 */
public final class DialogConfirmMasterPasswordFragment$$InjectAdapter extends Binding<DialogConfirmMasterPasswordFragment> implements Provider<DialogConfirmMasterPasswordFragment>, MembersInjector<DialogConfirmMasterPasswordFragment> {
  /**
   * One binding for the injected SessionManager and one for the base dialog fragment's members.
   */
  private Binding<SessionManager> sessionManager;
  private Binding<PasswordBoxDialogFragment> supertype;

  public DialogConfirmMasterPasswordFragment$$InjectAdapter() {
    // Provider key and members key for this class; false means not a singleton, so each get()
    // builds a new dialog fragment.
    super("com.ixvafen.passwordbox.fragment.DialogConfirmMasterPasswordFragment", "members/com.ixvafen.passwordbox.fragment.DialogConfirmMasterPasswordFragment", false, DialogConfirmMasterPasswordFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The "members/" key names field injection of PasswordBoxDialogFragment, not a provider of it.
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", DialogConfirmMasterPasswordFragment.class, getClass().getClassLoader());
    supertype = (Binding<PasswordBoxDialogFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", DialogConfirmMasterPasswordFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members dependencies only; get() uses the no-argument constructor.
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisions instance satisfying the contract for
   * {@code Provider<DialogConfirmMasterPasswordFragment>}.
   */
  @Override
  public DialogConfirmMasterPasswordFragment get() {
    DialogConfirmMasterPasswordFragment result = new DialogConfirmMasterPasswordFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<DialogConfirmMasterPasswordFragment>}.
   */
  @Override
  public void injectMembers(DialogConfirmMasterPasswordFragment object) {
    // sessionManager is set before the base class's fields are injected.
    object.sessionManager = sessionManager.get();
    supertype.injectMembers(object);
  }

}
