/*
 * Builds and fills SessionManager instances for the Dagger 1 object graph. The linker first calls
 * attach, which looks up one binding per dependency by its fully qualified type key.
 * getDependencies then reports those bindings, keeping the three constructor arguments apart from
 * the thirteen field dependencies. get creates a new instance from the constructor bindings and
 * then assigns the fields, while injectMembers only assigns the fields of an instance made
 * elsewhere. attach must run before get or injectMembers, since every binding field stays null
 * until then.
 */
package com.ixvafen.passwordbox.api;

import android.content.Context;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.jsbridge.AssetBridge;
import com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge;
import com.ixvafen.passwordbox.api.jsbridge.UserManagementBridge;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.api.proxy.ServiceManager;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.data.BrowserTabStore;
import com.ixvafen.passwordbox.tools.AutoLockManager;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts as the binding, the members injector and the provider for SessionManager, so one adapter
 * object serves both creation and field injection.
 */
public final class SessionManager$$InjectAdapter extends Binding<SessionManager> implements MembersInjector<SessionManager>, Provider<SessionManager> {
	/**
	 * Bindings for the three constructor arguments, resolved in get before any field is assigned.
	 */
	private Binding<Context> contextBinding;
	private Binding<Bus> busBinding;
	private Binding<SharedPreferencesHelper> preferencesBinding;
	/**
	 * Bindings for the fields that injectFields assigns; each field's value comes from its
	 * binding's get.
	 */
	private Binding<PBCommunication> communicationBinding;
	private Binding<AssetBridge> assetBridgeBinding;
	private Binding<SecuredItemsBridge> securedItemsBridgeBinding;
	private Binding<UserManagementOffline> offlineUserManagementBinding;
	private Binding<UserManagementBridge> userManagementBridgeBinding;
	private Binding<SessionPreferencesManager> sessionPreferencesBinding;
	private Binding<ServiceManager> serviceManagerBinding;
	private Binding<LocalStorageManager> localStorageBinding;
	private Binding<AnalyticsToolbox> analyticsBinding;
	private Binding<AutoLockManager> autoLockManagerBinding;
	private Binding<BrowserTabStore> browserTabsBinding;
	private Binding<FreemiumService> freemiumBinding;
	private Binding<PBManager> pbManagerBinding;

	/**
	 * Instantiates a new binding for injection.
	 */
	public SessionManager$$InjectAdapter() {
		// Passes the provide key, the members key prefixed with members/, true to mark the binding
		// as a singleton, and SessionManager as the class requiring it.
		super("com.ixvafen.passwordbox.api.SessionManager", "members/com.ixvafen.passwordbox.api.SessionManager", true, SessionManager.class);
	}

	/**
	 * Called by the linker before any instance is made; it only looks the bindings up and stores
	 * them in the fields above.
	 */
	@Override
	public final void attach(Linker linker) {
		// Each request names its dependency by the fully qualified type key, cites SessionManager
		// as the requester and uses this adapter's class loader; the returned binding's get is
		// only called later, in get or injectFields.
		contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", SessionManager.class, getClass().getClassLoader());
		busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SessionManager.class, getClass().getClassLoader());
		preferencesBinding = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", SessionManager.class, getClass().getClassLoader());
		communicationBinding = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", SessionManager.class, getClass().getClassLoader());
		assetBridgeBinding = (Binding<AssetBridge>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.AssetBridge", SessionManager.class, getClass().getClassLoader());
		securedItemsBridgeBinding = (Binding<SecuredItemsBridge>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge", SessionManager.class, getClass().getClassLoader());
		offlineUserManagementBinding = (Binding<UserManagementOffline>) linker.requestBinding("com.ixvafen.passwordbox.api.local.UserManagementOffline", SessionManager.class, getClass().getClassLoader());
		userManagementBridgeBinding = (Binding<UserManagementBridge>) linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.UserManagementBridge", SessionManager.class, getClass().getClassLoader());
		sessionPreferencesBinding = (Binding<SessionPreferencesManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionPreferencesManager", SessionManager.class, getClass().getClassLoader());
		serviceManagerBinding = (Binding<ServiceManager>) linker.requestBinding("com.ixvafen.passwordbox.api.proxy.ServiceManager", SessionManager.class, getClass().getClassLoader());
		localStorageBinding = (Binding<LocalStorageManager>) linker.requestBinding("com.ixvafen.passwordbox.api.local.LocalStorageManager", SessionManager.class, getClass().getClassLoader());
		analyticsBinding = (Binding<AnalyticsToolbox>) linker.requestBinding("com.ixvafen.passwordbox.analytics.AnalyticsToolbox", SessionManager.class, getClass().getClassLoader());
		autoLockManagerBinding = (Binding<AutoLockManager>) linker.requestBinding("com.ixvafen.passwordbox.tools.AutoLockManager", SessionManager.class, getClass().getClassLoader());
		browserTabsBinding = (Binding<BrowserTabStore>) linker.requestBinding("com.ixvafen.passwordbox.data.BrowserTabStore", SessionManager.class, getClass().getClassLoader());
		freemiumBinding = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", SessionManager.class, getClass().getClassLoader());
		pbManagerBinding = (Binding<PBManager>) linker.requestBinding("com.ixvafen.api.v0.PBManager", SessionManager.class, getClass().getClassLoader());
	}

	@Override
	public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Constructor arguments go into getBindings because the instance needs them at creation;
		// field dependencies go into injectMembersBindings since they are only needed when members
		// are injected.
		getBindings.add(contextBinding);
		getBindings.add(busBinding);
		getBindings.add(preferencesBinding);
		injectMembersBindings.add(communicationBinding);
		injectMembersBindings.add(assetBridgeBinding);
		injectMembersBindings.add(securedItemsBridgeBinding);
		injectMembersBindings.add(offlineUserManagementBinding);
		injectMembersBindings.add(userManagementBridgeBinding);
		injectMembersBindings.add(sessionPreferencesBinding);
		injectMembersBindings.add(serviceManagerBinding);
		injectMembersBindings.add(localStorageBinding);
		injectMembersBindings.add(analyticsBinding);
		injectMembersBindings.add(autoLockManagerBinding);
		injectMembersBindings.add(browserTabsBinding);
		injectMembersBindings.add(freemiumBinding);
		injectMembersBindings.add(pbManagerBinding);
	}

	@Override
	public final SessionManager get() {
		// Fields are assigned only after the constructor returns, so the constructor can use only
		// context, bus and preferences; the injected fields are still null while it runs.
		SessionManager result = new SessionManager(contextBinding.get(), busBinding.get(), preferencesBinding.get());
		injectFields(result);
		return result;
	}

	@Override
	public final void injectMembers(SessionManager object) {
		// Unlike get, this creates nothing and only assigns the thirteen fields, overwriting any
		// values already set on the object.
		injectFields(object);
	}

	/**
	 * Assigns each field from its binding; package-private SessionManager fields can be set
	 * directly because this adapter is in the same package.
	 */
	private void injectFields(SessionManager object) {
		object.communication = communicationBinding.get();
		object.assetBridge = assetBridgeBinding.get();
		object.securedItemsBridge = securedItemsBridgeBinding.get();
		object.offlineUserManagement = offlineUserManagementBinding.get();
		object.userManagementBridge = userManagementBridgeBinding.get();
		object.sessionPreferences = sessionPreferencesBinding.get();
		object.serviceManager = serviceManagerBinding.get();
		object.localStorage = localStorageBinding.get();
		object.analytics = analyticsBinding.get();
		object.autoLockManager = autoLockManagerBinding.get();
		object.browserTabs = browserTabsBinding.get();
		object.freemium = freemiumBinding.get();
		object.pbManager = pbManagerBinding.get();
	}
}
