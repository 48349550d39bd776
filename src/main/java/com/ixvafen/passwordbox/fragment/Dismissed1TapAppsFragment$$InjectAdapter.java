package com.ixvafen.passwordbox.fragment;

import com.ixvafen.autofiller.db.OverlayDAO;
import com.ixvafen.autofiller.db.SimpleSignatureDAO;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class file for the {@code Dismissed1TapAppsFragment}'s {@code @Inject} annotated members.
 * 
 */
public final class Dismissed1TapAppsFragment$$InjectAdapter extends Binding<Dismissed1TapAppsFragment> implements Provider<Dismissed1TapAppsFragment>, MembersInjector<Dismissed1TapAppsFragment> {
  /**
   * One binding per injected DAO, plus one for the base class's injected members.
   */
  private Binding<SimpleSignatureDAO> signatureDao;
  private Binding<OverlayDAO> overlayDao;
  private Binding<PasswordBoxFragment> supertype;

  public Dismissed1TapAppsFragment$$InjectAdapter() {
    // Provider key and members key for this class; false means not a singleton, so each get()
    // builds a new fragment.
    super("com.ixvafen.passwordbox.fragment.Dismissed1TapAppsFragment", "members/com.ixvafen.passwordbox.fragment.Dismissed1TapAppsFragment", false, Dismissed1TapAppsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    signatureDao = (Binding<SimpleSignatureDAO>) linker.requestBinding("com.ixvafen.autofiller.db.SimpleSignatureDAO", Dismissed1TapAppsFragment.class, getClass().getClassLoader());
    overlayDao = (Binding<OverlayDAO>) linker.requestBinding("com.ixvafen.autofiller.db.OverlayDAO", Dismissed1TapAppsFragment.class, getClass().getClassLoader());
    // The "members/" key names field injection of PasswordBoxFragment, not a provider of it.
    supertype = (Binding<PasswordBoxFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", Dismissed1TapAppsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members dependencies only; get() uses the no-argument constructor.
    injectMembersBindings.add(signatureDao);
    injectMembersBindings.add(overlayDao);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisions instance satisfying the contract for
   * {@code Provider<Dismissed1TapAppsFragment>}.
   */
  @Override
  public Dismissed1TapAppsFragment get() {
    Dismissed1TapAppsFragment result = new Dismissed1TapAppsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<Dismissed1TapAppsFragment>}.
   */
  @Override
  public void injectMembers(Dismissed1TapAppsFragment object) {
    // Both DAOs are set before the base class's fields; ApplicationsLoader uses both.
    object.signatureDao = signatureDao.get();
    object.overlayDao = overlayDao.get();
    supertype.injectMembers(object);
  }

}
