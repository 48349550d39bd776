/*
 * Supplies Dagger with a way to build and fill in AddBookmarkUrlFragment. attach resolves four
 * bindings through the Linker, and getDependencies reports all of them as member-injection
 * dependencies. injectMembers copies the service, bus and default username into the fragment's
 * fields, then hands the object to the PasswordBoxFragment members binding for the inherited
 * fields. get creates a fresh fragment with the no-argument constructor and runs injectMembers on
 * it. attach must run before get or injectMembers, because the binding fields stay null until
 * then.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.preference.DefaultUsername;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AddBookmarkUrlFragment$$InjectAdapter extends Binding<AddBookmarkUrlFragment> implements MembersInjector<AddBookmarkUrlFragment>, Provider<AddBookmarkUrlFragment> {
  private Binding<SecuredItemsService> securedItemsBinding;
  private Binding<Bus> busBinding;
  private Binding<DefaultUsername> defaultUsernameBinding;
  private Binding<PasswordBoxFragment> passwordBoxFragmentBinding;

  public AddBookmarkUrlFragment$$InjectAdapter() {
    // The provide key comes first, then the members/ key; the false flag means each get call
    // builds a new fragment rather than reusing a singleton.
    super("com.ixvafen.passwordbox.fragment.AddBookmarkUrlFragment", "members/com.ixvafen.passwordbox.fragment.AddBookmarkUrlFragment", false, AddBookmarkUrlFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    securedItemsBinding = (Binding<SecuredItemsService>) linker.requestBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService", AddBookmarkUrlFragment.class, getClass().getClassLoader());
    busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AddBookmarkUrlFragment.class, getClass().getClassLoader());
    defaultUsernameBinding = (Binding<DefaultUsername>) linker.requestBinding("com.ixvafen.passwordbox.preference.DefaultUsername", AddBookmarkUrlFragment.class, getClass().getClassLoader());
    // This is requested under the members/ key, so only field injection is borrowed from the
    // superclass, never its construction.
    passwordBoxFragmentBinding = (Binding<PasswordBoxFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", AddBookmarkUrlFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(securedItemsBinding);
    injectMembersBindings.add(busBinding);
    injectMembersBindings.add(defaultUsernameBinding);
    injectMembersBindings.add(passwordBoxFragmentBinding);
  }

  @Override
  public AddBookmarkUrlFragment get() {
    AddBookmarkUrlFragment result = new AddBookmarkUrlFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AddBookmarkUrlFragment object) {
    object.securedItemsService = securedItemsBinding.get();
    object.bus = busBinding.get();
    object.defaultUsername = defaultUsernameBinding.get();
    // The superclass members are injected after this class's own three fields, so they arrive on
    // an object whose own dependencies are already set.
    passwordBoxFragmentBinding.injectMembers(object);
  }
}
