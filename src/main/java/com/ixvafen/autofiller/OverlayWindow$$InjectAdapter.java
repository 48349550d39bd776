/*
 * Dagger binding that builds OverlayWindow and fills its sharedPrefs, overlayDAO and sharedState
 * fields, then hands the same object to the StandOutWindow members binding for any injection the
 * superclass declares. The linker calls attach first to resolve all four bindings, and get and
 * injectMembers rely on those resolved fields.
 */
package com.ixvafen.autofiller;

import com.ixvafen.autofiller.db.OverlayDAO;
import com.ixvafen.autofiller.state.BrowserAutoFillerSharedState;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import wei.mark.standout.StandOutWindow;

/**
 * A binding for {@link com.ixvafen.autofiller.OverlayWindow}'s members.
 */
public final class OverlayWindow$$InjectAdapter extends Binding<OverlayWindow> implements MembersInjector<OverlayWindow>, Provider<OverlayWindow> {

  private Binding<OverlayDAO> overlayDAO;
  private Binding<SharedPreferencesHelper> sharedPrefs;
  private Binding<BrowserAutoFillerSharedState> sharedState;
  private Binding<StandOutWindow> supertype;

  public OverlayWindow$$InjectAdapter() {
    // Registers the binding under both the provider key and the members key, and the false
    // argument marks it as not a singleton.
    super("com.ixvafen.autofiller.OverlayWindow", "members/com.ixvafen.autofiller.OverlayWindow", false, OverlayWindow.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public final void attach(Linker linker) {
    overlayDAO = (Binding<OverlayDAO>) linker.requestBinding("com.ixvafen.autofiller.db.OverlayDAO", OverlayWindow.class, getClass().getClassLoader());
    sharedPrefs = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", OverlayWindow.class, getClass().getClassLoader());
    sharedState = (Binding<BrowserAutoFillerSharedState>) linker.requestBinding("com.ixvafen.autofiller.state.BrowserAutoFillerSharedState", OverlayWindow.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so only field injection on StandOutWindow is
    // resolved and no constructor is needed.
    supertype = (Binding<StandOutWindow>) linker.requestBinding("members/wei.mark.standout.StandOutWindow", OverlayWindow.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are member dependencies; nothing goes into getBindings because construction uses
    // the no-argument constructor.
    injectMembersBindings.add(overlayDAO);
    injectMembersBindings.add(sharedPrefs);
    injectMembersBindings.add(sharedState);
    injectMembersBindings.add(supertype);
  }

  @Override
  public final OverlayWindow get() {
    OverlayWindow result = new OverlayWindow();
    injectMembers(result);
    return result;
  }

  @Override
  public final void injectMembers(OverlayWindow object) {
    // The subclass fields are set first, and then the supertype binding injects StandOutWindow's
    // own members into the same instance.
    object.overlayDAO = overlayDAO.get();
    object.sharedPrefs = sharedPrefs.get();
    object.sharedState = sharedState.get();
    supertype.injectMembers(object);
  }
}
