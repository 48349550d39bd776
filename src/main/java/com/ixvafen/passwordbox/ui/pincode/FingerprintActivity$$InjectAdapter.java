/*
 * Dagger 1 binding that builds and fills a FingerprintActivity. attach looks up one binding per
 * dependency, and getDependencies reports them all as members-injection dependencies.
 * injectMembers copies the provided preferences and session manager into the activity's fields,
 * then lets the PasswordBoxActivity members binding fill the inherited ones. attach must run
 * before get or injectMembers, because the binding fields are null until then.
 */
package com.ixvafen.passwordbox.ui.pincode;

import com.ixvafen.passwordbox.PasswordBoxActivity;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding inject adapter. This adapter is used to perform member injection on {@code FingerprintActivity}
 */
public final class FingerprintActivity$$InjectAdapter extends Binding<FingerprintActivity> implements MembersInjector<FingerprintActivity>, Provider<FingerprintActivity> {
  private Binding<SharedPreferencesHelper> sharedPreferencesBinding;
  private Binding<SessionManager> sessionManagerBinding;
  private Binding<PasswordBoxActivity> activityBinding;

  public FingerprintActivity$$InjectAdapter() {
    // The two keys are the provide key and the members key, and false marks the binding as not a
    // singleton.
    super("com.ixvafen.passwordbox.ui.pincode.FingerprintActivity", "members/com.ixvafen.passwordbox.ui.pincode.FingerprintActivity", false, FingerprintActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    sharedPreferencesBinding = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", FingerprintActivity.class, getClass().getClassLoader());
    sessionManagerBinding = (Binding<SessionManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", FingerprintActivity.class, getClass().getClassLoader());
    // The members key asks only for the superclass's field injections, not for a way to construct
    // it. The extra flags let that binding exist without injectable members of its own.
    activityBinding = (Binding<PasswordBoxActivity>) linker.requestBinding("members/com.ixvafen.passwordbox.PasswordBoxActivity", FingerprintActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(sharedPreferencesBinding);
    injectMembersBindings.add(sessionManagerBinding);
    injectMembersBindings.add(activityBinding);
  }

  /**
   * Builds through the no-argument constructor, so no constructor dependencies exist and
   * getBindings is left untouched.
   */
  @Override
  public FingerprintActivity get() {
    FingerprintActivity result = new FingerprintActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FingerprintActivity object) {
    object.preferences = sharedPreferencesBinding.get();
    object.sessionManager2 = sessionManagerBinding.get();
    // Superclass fields are filled after this class's own two fields.
    activityBinding.injectMembers(object);
  }

}
