/*
 * Dagger binding that injects members of StartPageViewLayout. attach asks the linker for the Bus
 * binding, and getDependencies reports it as a members-injection dependency. injectMembers then
 * copies bus.get() into the view's bus field, so attach must run before injectMembers.
 */
package com.ixvafen.passwordbox.ui.startpage;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StartPageViewLayout$$InjectAdapter extends Binding<StartPageViewLayout> implements MembersInjector<StartPageViewLayout> {
  private Binding<Bus> bus;

  public StartPageViewLayout$$InjectAdapter() {
    // The null provide key and the members/ key make this binding inject fields only; the false
    // flag marks it as not a singleton.
    super(null, "members/com.ixvafen.passwordbox.ui.startpage.StartPageViewLayout", false, com.ixvafen.passwordbox.ui.startpage.StartPageViewLayout.class);
  }

  @Override 
  @SuppressWarnings("unchecked")
  public final void attach(Linker linker) {
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", com.ixvafen.passwordbox.ui.startpage.StartPageViewLayout.class, getClass().getClassLoader());
  }

  @Override 
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
  }

  @Override 
  public final void injectMembers(StartPageViewLayout object) {
    StartPageViewLayout target = object;
    target.bus = bus.get();
  }

}
