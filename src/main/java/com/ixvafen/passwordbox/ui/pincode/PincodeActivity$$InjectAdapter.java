/*
 * Dagger 1 binding that builds and fills a PincodeActivity. attach resolves bindings for the
 * preferences helper, the JavaScript bridge, the session manager and the PasswordBoxActivity
 * members. getDependencies lists all four as members-injection dependencies. injectMembers assigns
 * the three provided objects to the activity's fields, then delegates the inherited fields to the
 * superclass binding. attach must have run first, or every binding field is still null.
 */
package com.ixvafen.passwordbox.ui.pincode;

import com.ixvafen.passwordbox.PasswordBoxActivity;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding inject adapter. This adapter is used to perform member injection on {@code PincodeActivity}
 */
public final class PincodeActivity$$InjectAdapter extends Binding<PincodeActivity> implements MembersInjector<PincodeActivity>, Provider<PincodeActivity> {
  private Binding<SharedPreferencesHelper> sharedPreferencesBinding;
  private Binding<JavascriptBridgeImpl> javascriptBridgeBinding;
  private Binding<SessionManager> sessionManagerBinding;
  private Binding<PasswordBoxActivity> activityBinding;

  public PincodeActivity$$InjectAdapter() {
    // The two keys are the provide key and the members key, and false marks the binding as not a
    // singleton.
    super("com.ixvafen.passwordbox.ui.pincode.PincodeActivity", "members/com.ixvafen.passwordbox.ui.pincode.PincodeActivity", false, PincodeActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    sharedPreferencesBinding = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", PincodeActivity.class, getClass().getClassLoader());
    javascriptBridgeBinding = (Binding<JavascriptBridgeImpl>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl", PincodeActivity.class, getClass().getClassLoader());
    sessionManagerBinding = (Binding<SessionManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", PincodeActivity.class, getClass().getClassLoader());
    // Requests only the superclass's field injections through its members key. The extra flags
    // allow that binding to have no injectable members of its own.
    activityBinding = (Binding<PasswordBoxActivity>) linker.requestBinding("members/com.ixvafen.passwordbox.PasswordBoxActivity", PincodeActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because get uses the no-argument constructor, so every
    // dependency is needed only for field injection.
    injectMembersBindings.add(sharedPreferencesBinding);
    injectMembersBindings.add(javascriptBridgeBinding);
    injectMembersBindings.add(sessionManagerBinding);
    injectMembersBindings.add(activityBinding);
  }

  @Override
  public PincodeActivity get() {
    PincodeActivity result = new PincodeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PincodeActivity object) {
    object.preferences = sharedPreferencesBinding.get();
    object.javascriptBridge = javascriptBridgeBinding.get();
    object.sessionManager3 = sessionManagerBinding.get();
    // Inherited fields are injected after the three fields of this class.
    activityBinding.injectMembers(object);
  }

}
