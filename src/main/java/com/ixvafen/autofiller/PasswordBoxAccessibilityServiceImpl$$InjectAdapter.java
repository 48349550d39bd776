package com.ixvafen.autofiller;

import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.passwordbox.PasswordBoxAccessibilityService;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for members/com.ixvafen.autofiller.PasswordBoxAccessibilityServiceImpl members.
 */
public final class PasswordBoxAccessibilityServiceImpl$$InjectAdapter extends Binding<PasswordBoxAccessibilityServiceImpl> implements MembersInjector<PasswordBoxAccessibilityServiceImpl>, Provider<PasswordBoxAccessibilityServiceImpl> {
  /**
   * All three bindings stay null until attach() runs. get(), injectMembers() and getDependencies()
   * rely on attach having been called first.
   */
  private Binding<SimpleSignatureDAO> simpleSignatureDAO;
  private Binding<SharedPreferencesHelper> sharedPref;
  private Binding<PasswordBoxAccessibilityService> supertype;

  public PasswordBoxAccessibilityServiceImpl$$InjectAdapter() {
    super("com.ixvafen.autofiller.PasswordBoxAccessibilityServiceImpl", "members/com.ixvafen.autofiller.PasswordBoxAccessibilityServiceImpl", false, PasswordBoxAccessibilityServiceImpl.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is called only once
   * all linked {@code Binding}s have been created.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    simpleSignatureDAO = (Binding<SimpleSignatureDAO>) linker.requestBinding("com.ixvafen.autofiller.db.SimpleSignatureDAO", PasswordBoxAccessibilityServiceImpl.class, getClass().getClassLoader());
    sharedPref = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", PasswordBoxAccessibilityServiceImpl.class, getClass().getClassLoader());
    // Keyed by the superclass's members/ key, so injectMembers can hand the superclass's own
    // @Inject fields to this binding.
    supertype = (Binding<PasswordBoxAccessibilityService>) linker.requestBinding("members/com.ixvafen.passwordbox.PasswordBoxAccessibilityService", PasswordBoxAccessibilityServiceImpl.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding to {@code dependencies}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependencies) {
    dependencies.add(simpleSignatureDAO);
    dependencies.add(sharedPref);
    dependencies.add(supertype);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public PasswordBoxAccessibilityServiceImpl get() {
    // Creates a fresh service with the no-arg constructor. For an instance created elsewhere, only
    // injectMembers applies.
    PasswordBoxAccessibilityServiceImpl result = new PasswordBoxAccessibilityServiceImpl();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * as well as any supertypes.
   */
  @Override
  public void injectMembers(PasswordBoxAccessibilityServiceImpl object) {
    object.simpleSignatureDAO = simpleSignatureDAO.get();
    object.sharedPref = sharedPref.get();
    // This class's fields are set first, then the superclass's fields through the supertype
    // binding.
    supertype.injectMembers(object);
  }

}
