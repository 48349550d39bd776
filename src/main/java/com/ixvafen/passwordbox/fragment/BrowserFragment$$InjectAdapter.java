/*
 * Builds BrowserFragment instances and fills their injected fields through Dagger's runtime
 * binding API. The Linker first calls attach, which resolves one binding for each injected field
 * and one for the superclass's members. getDependencies then reports those bindings to the graph.
 * After that, get creates a fragment and injectMembers copies one instance from each binding into
 * its field. The superclass's members are injected last.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.api.jsbridge.TabLockService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.business.UsageTracker;
import com.ixvafen.passwordbox.communication.BrowserJavascriptBridge;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.data.BrowserTabStore;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * One object serves as the provider, the members injector and the binding for BrowserFragment, so
 * the graph can both construct fragments and inject ones created elsewhere.
 */
public final class BrowserFragment$$InjectAdapter  extends Binding<BrowserFragment>
  implements MembersInjector<BrowserFragment>, Provider<BrowserFragment>

{
  private Binding<PBCommunication> communication;
  private Binding<JavascriptBridgeImpl> javascriptBridge;
  private Binding<BrowserTabStore> tabStore;
  private Binding<FreemiumService> freemiumService;
  private Binding<UserManagementService> userManagementService;
  private Binding<TabLockService> tabLockService;
  private Binding<SecuredItemsService> securedItemsService;
  private Binding<BrowserJavascriptBridge> browserJavascriptBridge;
  private Binding<UsageTracker> usageTracker;
  private Binding<AbstractSearchActionBarFragment> supertype;

  public BrowserFragment$$InjectAdapter()
  {
    // Registers both the provide key and the members key for the class. The false flag marks the
    // binding as not a singleton, so each get call builds a new fragment.
    super("com.ixvafen.passwordbox.fragment.BrowserFragment", "members/com.ixvafen.passwordbox.fragment.BrowserFragment", false, BrowserFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    // Each binding is looked up by the fully qualified type name. The lookups must finish before
    // get or injectMembers runs, because both read these fields.
    communication = (Binding<PBCommunication>)linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", BrowserFragment.class, getClass().getClassLoader());
    javascriptBridge = (Binding<JavascriptBridgeImpl>)linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl", BrowserFragment.class, getClass().getClassLoader());
    tabStore = (Binding<BrowserTabStore>)linker.requestBinding("com.ixvafen.passwordbox.data.BrowserTabStore", BrowserFragment.class, getClass().getClassLoader());
    freemiumService = (Binding<FreemiumService>)linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", BrowserFragment.class, getClass().getClassLoader());
    userManagementService = (Binding<UserManagementService>)linker.requestBinding("com.ixvafen.passwordbox.api.UserManagementService", BrowserFragment.class, getClass().getClassLoader());
    tabLockService = (Binding<TabLockService>)linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.TabLockService", BrowserFragment.class, getClass().getClassLoader());
    securedItemsService = (Binding<SecuredItemsService>)linker.requestBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService", BrowserFragment.class, getClass().getClassLoader());
    browserJavascriptBridge = (Binding<BrowserJavascriptBridge>)linker.requestBinding("com.ixvafen.passwordbox.communication.BrowserJavascriptBridge", BrowserFragment.class, getClass().getClassLoader());
    usageTracker = (Binding<UsageTracker>)linker.requestBinding("com.ixvafen.passwordbox.business.UsageTracker", BrowserFragment.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so its own injected fields are filled by its
    // adapter rather than here.
    supertype = (Binding<AbstractSearchActionBarFragment>)linker.requestBinding("members/com.ixvafen.passwordbox.fragment.AbstractSearchActionBarFragment", BrowserFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // Every binding goes into the members set and none into getBindings, because the fragment is
    // built with its no-argument constructor and takes nothing through it.
    injectMembersBindings.add(communication);
    injectMembersBindings.add(javascriptBridge);
    injectMembersBindings.add(tabStore);
    injectMembersBindings.add(freemiumService);
    injectMembersBindings.add(userManagementService);
    injectMembersBindings.add(tabLockService);
    injectMembersBindings.add(securedItemsService);
    injectMembersBindings.add(browserJavascriptBridge);
    injectMembersBindings.add(usageTracker);
    injectMembersBindings.add(supertype);
  }

  @Override
  public BrowserFragment get()
  {
    BrowserFragment result = new BrowserFragment();
    // The fragment is created first and its fields are filled afterwards, so the constructor
    // cannot see any injected value.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BrowserFragment object)
  {
    object.communication = communication.get();
    object.javascriptBridge = javascriptBridge.get();
    object.tabStore = tabStore.get();
    object.freemiumService = freemiumService.get();
    object.userManagementService = userManagementService.get();
    object.tabLockService = tabLockService.get();
    object.securedItemsService = securedItemsService.get();
    object.browserJavascriptBridge = browserJavascriptBridge.get();
    object.usageTracker = usageTracker.get();
    // The superclass's fields are filled after this class's own fields.
    supertype.injectMembers(object);
  }

}
