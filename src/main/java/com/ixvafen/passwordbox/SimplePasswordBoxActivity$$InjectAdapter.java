/*
 * Dagger binding that fills the two @Inject fields of SimplePasswordBoxActivity: the Bus and the
 * SharedPreferencesHelper. attach resolves both bindings from the linker by type key, and
 * getDependencies reports them as injectable dependencies. injectFields copies each binding's
 * value into the object, and both get and injectMembers end there. attach must run before either,
 * since the binding fields start null.
 */
package com.ixvafen.passwordbox;

import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SimplePasswordBoxActivity$$InjectAdapter extends Binding<SimplePasswordBoxActivity>
        implements MembersInjector<SimplePasswordBoxActivity>, Provider<SimplePasswordBoxActivity>{
  private Binding<Bus> busBinding;
  private Binding<SharedPreferencesHelper> prefsHelperBinding;

  // Constructors
  public SimplePasswordBoxActivity$$InjectAdapter() {
    // The plain class name is the provider key, and the members/ key lets subclass adapters reuse
    // this field injection, as TourActivity's does; false marks it as not a singleton.
    super("com.ixvafen.passwordbox.SimplePasswordBoxActivity",
            "members/com.ixvafen.passwordbox.SimplePasswordBoxActivity", false,
            SimplePasswordBoxActivity.class);
  }


  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    busBinding = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus",
            SimplePasswordBoxActivity.class, getClass().getClassLoader());
    prefsHelperBinding =
            (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper",
                    SimplePasswordBoxActivity.class, getClass().getClassLoader());
  }


  @SuppressWarnings("unchecked")
  @Override
  public void getDependencies(final Set getBindings, final Set injectableBindings) {
    // Bindings
    injectableBindings.add(busBinding);
    injectableBindings.add(prefsHelperBinding);
  }


  // For Provider interface
  @Override
  public SimplePasswordBoxActivity get() {
    SimplePasswordBoxActivity result = new SimplePasswordBoxActivity();
    injectFields(result);
    return result;
  }


  // For MembersInjector interface
  @Override
  public void injectMembers(final SimplePasswordBoxActivity object) {
    injectFields(object);
  }


  private void injectFields(final SimplePasswordBoxActivity object) {
    // The fields are package-private in SimplePasswordBoxActivity, so this adapter in the same
    // package can assign them directly.
    object.bus = busBinding.get();
    object.prefsHelper = prefsHelperBinding.get();
  }
}
