/*
 * Dagger members-injection binding that fills the three injected fields of the start page switch
 * view. The linker first calls attach to resolve each dependency by its class-name key.
 * getDependencies then reports all three as member-injection dependencies. injectMembers copies
 * each resolved instance into the view's fields, so attach must run before injectMembers.
 */
package com.ixvafen.passwordbox.ui.startpage;

import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StartPageSwitchView$$InjectAdapter extends Binding<StartPageSwitchView> implements MembersInjector<StartPageSwitchView> {
   private Binding<PBCommunication> communication;
   private Binding<SecuredItemsService> securedItems;
   private Binding<Bus> bus;

   public StartPageSwitchView$$InjectAdapter() {
      // Has no provide key, only a members key, and is not a singleton, so it injects existing
      // views but does not create them.
      super((String)null, "members/com.ixvafen.passwordbox.ui.startpage.StartPageSwitchView", false, StartPageSwitchView.class);
   }

   public void attach(Linker linker) {
      this.communication = (Binding)linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", StartPageSwitchView.class, this.getClass().getClassLoader());
      this.securedItems = (Binding)linker.requestBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService", StartPageSwitchView.class, this.getClass().getClassLoader());
      this.bus = (Binding)linker.requestBinding("com.squareup.otto.Bus", StartPageSwitchView.class, this.getClass().getClassLoader());
   }

   public void getDependencies(Set getBindings, Set injectMembersBindings) {
      injectMembersBindings.add(this.communication);
      injectMembersBindings.add(this.securedItems);
      injectMembersBindings.add(this.bus);
   }

   /**
    * Each get call takes the instance from its linked binding; the view's setup asks for this
    * through the application's object graph.
    */
   public void injectMembers(StartPageSwitchView view) {
      view.communication = (PBCommunication)this.communication.get();
      view.securedItemsService = (SecuredItemsService)this.securedItems.get();
      view.bus = (Bus)this.bus.get();
   }
}
