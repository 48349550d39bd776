/*
 * Dagger binding for TourActivity that injects its own SessionManager field and then hands the
 * inherited bus and preferences fields to SimplePasswordBoxActivity's members binding. attach
 * fetches both bindings and getDependencies reports both. injectFields sets sessionManager before
 * it calls the parent's injectMembers, and get and injectMembers both go through it.
 */
package com.ixvafen.passwordbox;

import com.ixvafen.passwordbox.api.SessionManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TourActivity$$InjectAdapter extends Binding<TourActivity> implements MembersInjector<TourActivity>, Provider<TourActivity> {
  private Binding<SessionManager> sessionManagerBinding;
  private Binding<SimplePasswordBoxActivity> activityBinding;

  // Constructors
  public TourActivity$$InjectAdapter() {
    super("com.ixvafen.passwordbox.TourActivity", "members/com.ixvafen.passwordbox.TourActivity", false, TourActivity.class);
  }


  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    sessionManagerBinding = (Binding<SessionManager>)linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", TourActivity.class,
            getClass().getClassLoader());
    // The members/ key selects the superclass adapter's field injection rather than a provider
    // that builds a new instance.
    activityBinding = (Binding<SimplePasswordBoxActivity>)linker.requestBinding("members/com.ixvafen.passwordbox.SimplePasswordBoxActivity",
            TourActivity.class,
            getClass().getClassLoader(), false, true);
  }


  @SuppressWarnings("unchecked")
  @Override
  public void getDependencies(final Set getBindings, final Set injectableBindings) {
    // Bindings
    injectableBindings.add(sessionManagerBinding);
    injectableBindings.add(activityBinding);
  }


  // For Provider interface
  @Override
  public TourActivity get() {
    TourActivity result = new TourActivity();
    injectFields(result);
    return result;
  }


  // For MembersInjector interface
  @Override
  public void injectMembers(final TourActivity object) {
    injectFields(object);
  }


  private void injectFields(final TourActivity object) {
    object.sessionManager = sessionManagerBinding.get();

    // Without this call the bus and prefsHelper fields declared in the superclass would stay null.
    activityBinding.injectMembers(object);
  }
}
