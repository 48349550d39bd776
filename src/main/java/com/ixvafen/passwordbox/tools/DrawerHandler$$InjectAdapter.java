/*
 * Lets Dagger's object graph fill the four @Inject fields of DrawerHandler. attach asks the Linker
 * for a binding for each field type by its class-name key, getDependencies reports those bindings
 * as members-injection dependencies so the graph can link them, and injectMembers copies each
 * binding's value into its field. attach must run first, because the binding fields stay null
 * until it does.
 */
package com.ixvafen.passwordbox.tools;

import android.content.Context;

import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DrawerHandler$$InjectAdapter extends Binding<DrawerHandler> implements MembersInjector<DrawerHandler> {
   private Binding<Bus> busBinding;
   private Binding<Context> contextBinding;
   private Binding<PBCommunication> communicationBinding;
   private Binding<SessionManager> sessionManagerBinding;

   public DrawerHandler$$InjectAdapter() {
      // A null provide key registers this binding only for injecting members into an existing
      // DrawerHandler, not for creating one; false marks it as not a singleton.
      super(null, "members/com.ixvafen.passwordbox.tools.DrawerHandler", false, DrawerHandler.class);
   }

   @Override
   public void attach(Linker linker) {
      busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", DrawerHandler.class, getClass().getClassLoader());
      contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", DrawerHandler.class, getClass().getClassLoader());
      communicationBinding = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", DrawerHandler.class, getClass().getClassLoader());
      sessionManagerBinding = (Binding<SessionManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", DrawerHandler.class, getClass().getClassLoader());
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(busBinding);
      injectMembersBindings.add(contextBinding);
      injectMembersBindings.add(communicationBinding);
      injectMembersBindings.add(sessionManagerBinding);
   }

   @Override
   public void injectMembers(DrawerHandler object) {
      // The fields are assigned directly, so they must stay visible to this package in
      // DrawerHandler.
      object.bus = busBinding.get();
      object.context = contextBinding.get();
      object.communication = communicationBinding.get();
      object.sessionManager = sessionManagerBinding.get();
   }
}
