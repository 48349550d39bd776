/*
 * Dagger binding that creates an AutoFillerService and fills its ten injected fields. attach asks
 * the Linker for one binding per dependency, keyed by the dependency's fully qualified type name.
 * getDependencies reports those bindings so the graph can link them. injectMembers then copies
 * each binding's current value into the matching package-visible field of the service. attach must
 * run before get or injectMembers, because every binding field stays null until attach assigns it.
 */
package com.ixvafen.autofiller;

import com.ixvafen.autofiller.db.OverlayDAO;
import com.ixvafen.autofiller.state.AppAutoFillerSharedState;
import com.ixvafen.autofiller.state.BrowserAutoFillerSharedState;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.keyboard.CredentialProviderInterface;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AutoFillerService>} implementation which uses static dependency injection to create instances.
 */
public final class AutoFillerService$$InjectAdapter extends Binding<AutoFillerService> implements MembersInjector<AutoFillerService>, Provider<AutoFillerService> {
  /**
   * One binding per injected field of AutoFillerService; each is assigned only in attach and read
   * in getDependencies and injectMembers.
   */
  private Binding<SharedPreferencesHelper> sharedPrefs;
  private Binding<CredentialProviderInterface> credentialProvider;
  private Binding<AutoFillerStateMachine> stateMachine;
  private Binding<BrowserMachine> browserMachine;
  private Binding<OverlayDAO> overlayDao;
  private Binding<BrowserAutoFillerSharedState> browserAutoFillerSharedState;
  private Binding<AppAutoFillerSharedState> appAutoFillerSharedState;
  private Binding<OverlayWebSocketServer> webSocketServer;
  private Binding<SessionManager> sessionManager;
  private Binding<Bus> eventBus;

  public AutoFillerService$$InjectAdapter() {
    // The arguments are the provider key, then the members-injection key, then false so the
    // binding is not a singleton, then the class that requires it; with false, each get call
    // builds a new service.
    super("com.ixvafen.autofiller.AutoFillerService", "members/com.ixvafen.autofiller.AutoFillerService", false, AutoFillerService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void attach(Linker linker) {
    // Each request uses the type name as the key and names AutoFillerService as the requester;
    // this adapter's class loader is used to load the bound class.
    sharedPrefs = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", AutoFillerService.class, getClass().getClassLoader());
    credentialProvider = (Binding<CredentialProviderInterface>) linker.requestBinding("com.ixvafen.passwordbox.keyboard.CredentialProviderInterface", AutoFillerService.class, getClass().getClassLoader());
    stateMachine = (Binding<AutoFillerStateMachine>) linker.requestBinding("com.ixvafen.autofiller.AutoFillerStateMachine", AutoFillerService.class, getClass().getClassLoader());
    browserMachine = (Binding<BrowserMachine>) linker.requestBinding("com.ixvafen.autofiller.BrowserMachine", AutoFillerService.class, getClass().getClassLoader());
    overlayDao = (Binding<OverlayDAO>) linker.requestBinding("com.ixvafen.autofiller.db.OverlayDAO", AutoFillerService.class, getClass().getClassLoader());
    browserAutoFillerSharedState = (Binding<BrowserAutoFillerSharedState>) linker.requestBinding("com.ixvafen.autofiller.state.BrowserAutoFillerSharedState", AutoFillerService.class, getClass().getClassLoader());
    appAutoFillerSharedState = (Binding<AppAutoFillerSharedState>) linker.requestBinding("com.ixvafen.autofiller.state.AppAutoFillerSharedState", AutoFillerService.class, getClass().getClassLoader());
    webSocketServer = (Binding<OverlayWebSocketServer>) linker.requestBinding("com.ixvafen.autofiller.OverlayWebSocketServer", AutoFillerService.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", AutoFillerService.class, getClass().getClassLoader());
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AutoFillerService.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All ten bindings go into injectMembersBindings and none into getBindings, because the
    // service is built with its no-argument constructor and needs its dependencies only for field
    // injection.
    injectMembersBindings.add(sharedPrefs);
    injectMembersBindings.add(credentialProvider);
    injectMembersBindings.add(stateMachine);
    injectMembersBindings.add(browserMachine);
    injectMembersBindings.add(overlayDao);
    injectMembersBindings.add(browserAutoFillerSharedState);
    injectMembersBindings.add(appAutoFillerSharedState);
    injectMembersBindings.add(webSocketServer);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(eventBus);
  }

  @Override
  public final AutoFillerService get() {
    // The service is built first and injected afterwards, so the service's constructor runs before
    // any injected field is set.
    AutoFillerService result = new AutoFillerService();
    injectMembers(result);
    return (result);
  }

  @Override
  public final void injectMembers(AutoFillerService object) {
    // Each field receives whatever its binding's get returns at this moment; a non-singleton
    // dependency therefore yields a fresh object for every injected service.
    object.sharedPrefs = sharedPrefs.get();
    object.credentialProvider = credentialProvider.get();
    object.stateMachine = stateMachine.get();
    object.browserMachine = browserMachine.get();
    object.overlayDao = overlayDao.get();
    object.browserAutoFillerSharedState = browserAutoFillerSharedState.get();
    object.appAutoFillerSharedState = appAutoFillerSharedState.get();
    object.webSocketServer = webSocketServer.get();
    object.sessionManager = sessionManager.get();
    object.eventBus = eventBus.get();
  }
}
