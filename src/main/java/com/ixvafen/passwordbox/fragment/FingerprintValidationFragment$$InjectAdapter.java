/*
 * Supplies FingerprintValidationFragment instances to the dependency graph and fills their
 * injected fields. attach resolves two bindings from the Linker, and getDependencies reports both
 * as members-injection dependencies. get builds a fresh fragment with the no-argument constructor
 * and passes it to injectMembers. injectMembers sets sharedPreferencesHelper, then hands the same
 * object to the PasswordBoxFragment members binding so inherited fields are filled too. attach has
 * to run before get or injectMembers, because both binding fields stay null until then.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides injection to {@link FingerprintValidationFragment}.
 */
public final class FingerprintValidationFragment$$InjectAdapter extends Binding<FingerprintValidationFragment> implements MembersInjector<FingerprintValidationFragment>, Provider<FingerprintValidationFragment> {
  /**
   * Resolved in attach; each injectMembers call asks it for the helper instance to assign.
   */
  private Binding<SharedPreferencesHelper> sharedPreferencesHelper;

  /**
   * Members-only binding for the superclass: it injects the fields declared on PasswordBoxFragment
   * and never constructs an object.
   */
  private Binding<PasswordBoxFragment> fragment;

  /**
   * 
   * Constructor
   * 
   */
  public FingerprintValidationFragment$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so every get call yields a new
    // fragment.
    super("com.ixvafen.passwordbox.fragment.FingerprintValidationFragment", "members/com.ixvafen.passwordbox.fragment.FingerprintValidationFragment", false, FingerprintValidationFragment.class);
  }

  /**
   * 
   * (non-Javadoc)
   *
   * @see dagger.internal.Binding#attach(dagger.internal.Linker)
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    sharedPreferencesHelper = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", FingerprintValidationFragment.class, getClass().getClassLoader());
    // The members/ prefix asks for field injection of the superclass only, not for a provider that
    // would construct one.
    fragment = (Binding<PasswordBoxFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", FingerprintValidationFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * 
   * (non-Javadoc)
   *
   * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Both go in the members set and none in the get set, because construction uses a no-argument
    // constructor with nothing injected.
    injectMembers.add(sharedPreferencesHelper);
    injectMembers.add(fragment);
  }

  /**
   * 
   * (non-Javadoc)
   *
   * @see dagger.internal.Binding#get()
   */
  @Override
  public FingerprintValidationFragment get() {
    FingerprintValidationFragment result = new FingerprintValidationFragment();
    injectMembers(result);
    return result;
  }

  /**
   * 
   * (non-Javadoc)
   *
   * @see dagger.MembersInjector#injectMembers(java.lang.Object)
   */
  @Override
  public void injectMembers(FingerprintValidationFragment object) {
    object.sharedPreferencesHelper = sharedPreferencesHelper.get();
    // Runs after the subclass field is set, so one call fills the whole class hierarchy.
    fragment.injectMembers(object);
  }
}
