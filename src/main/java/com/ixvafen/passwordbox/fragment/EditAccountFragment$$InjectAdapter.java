/*
 * Injects services into EditAccountFragment for the Dagger 1 object graph. The linker first calls
 * attach, which looks up a binding for each of the four service types and one for the members of
 * PasswordBoxDialogFragment. getDependencies then reports all five as members-injection
 * dependencies. get builds a fragment with the no-argument constructor and hands it to
 * injectMembers. injectMembers fills the four fields from their bindings and then lets the parent
 * binding inject its own fields, so attach must have run before get or injectMembers is used.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class EditAccountFragment$$InjectAdapter extends Binding<EditAccountFragment> implements MembersInjector<EditAccountFragment>, Provider<EditAccountFragment> {
  private Binding<FreemiumService> freemiumService;
  private Binding<PBCommunication> pbCommunication;
  private Binding<AssetService> assetService;
  private Binding<SharedPreferencesHelper> sharedPreferencesHelper;
  private Binding<PasswordBoxDialogFragment> supertype;

  public EditAccountFragment$$InjectAdapter() {
    // The first key is used to provide the fragment and the second to inject its members. false
    // marks the binding as not a singleton, so each call to get returns a new fragment.
    super("com.ixvafen.passwordbox.fragment.EditAccountFragment", "members/com.ixvafen.passwordbox.fragment.EditAccountFragment", false, EditAccountFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    freemiumService = (Binding<FreemiumService>)linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", EditAccountFragment.class, getClass().getClassLoader());
    pbCommunication = (Binding<PBCommunication>)linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", EditAccountFragment.class, getClass().getClassLoader());
    assetService = (Binding<AssetService>)linker.requestBinding("com.ixvafen.passwordbox.api.AssetService", EditAccountFragment.class, getClass().getClassLoader());
    sharedPreferencesHelper = (Binding<SharedPreferencesHelper>)linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", EditAccountFragment.class, getClass().getClassLoader());
    // The members/ key asks only for field injection of the parent class. The trailing false, true
    // are passed as mustHaveInjections and library, so a parent with no injected fields is still
    // accepted.
    supertype = (Binding<PasswordBoxDialogFragment>)linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment", EditAccountFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(freemiumService);
    injectMembersBindings.add(pbCommunication);
    injectMembersBindings.add(assetService);
    injectMembersBindings.add(sharedPreferencesHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public EditAccountFragment get() {
    EditAccountFragment result = new EditAccountFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EditAccountFragment object) {
    object.freemiumService = freemiumService.get();
    object.pbCommunication = pbCommunication.get();
    object.assetService = assetService.get();
    object.sharedPreferencesHelper = sharedPreferencesHelper.get();
    // The parent's fields are injected after this class's own fields, into the same object.
    supertype.injectMembers(object);
  }
}
