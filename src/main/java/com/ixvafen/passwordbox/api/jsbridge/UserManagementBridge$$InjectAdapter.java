/*
 * Dagger adapter that creates and injects the singleton UserManagementBridge. attach looks up one
 * binding per dependency, and getDependencies reports those bindings to the graph. get builds the
 * bridge from the application binding and then runs injectMembers, which fills the subclass fields
 * before handing off to the BaseBridge members binding. attach must run before get or
 * injectMembers, because every binding field stays null until it does.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.api.SessionPreferencesManager;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UserManagementBridge$$InjectAdapter extends Binding<UserManagementBridge> implements MembersInjector<UserManagementBridge>, Provider<UserManagementBridge> {

	/**
	 * This is the binding for the only constructor argument; the other fields hold field bindings
	 * and the BaseBridge members binding.
	 */
	private Binding<PasswordBoxApplicationSupport> parameter_application;
	private Binding<Bus> field_eventBus;
	private Binding<FreemiumService> field_freemiumService;
	private Binding<SharedPreferencesHelper> field_sharedPrefsHelper;
	private Binding<SessionPreferencesManager> field_sessionPrefsManager;
	private Binding<UserManagementOffline> field_userManagementOffline;
	private Binding<LocalStorageManager> field_localStorageManager;
	private Binding<BaseBridge> supertype;

	public UserManagementBridge$$InjectAdapter() {
		// The first key provides new instances and the second injects members into an existing
		// one. The true flag marks the binding as a singleton, so the graph hands out one shared
		// bridge.
		super("com.ixvafen.passwordbox.api.jsbridge.UserManagementBridge", "members/com.ixvafen.passwordbox.api.jsbridge.UserManagementBridge", true, UserManagementBridge.class);
	}

	@SuppressWarnings("unchecked")
	@Override public final void attach(Linker linker) {
		// Each request is made on behalf of UserManagementBridge and resolved with this adapter's
		// class loader, so a missing binding is reported against this class.
		parameter_application = (Binding<PasswordBoxApplicationSupport>)linker.requestBinding("com.ixvafen.passwordbox.PasswordBoxApplicationSupport", UserManagementBridge.class, getClass().getClassLoader());
		field_eventBus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", UserManagementBridge.class, getClass().getClassLoader());
		field_freemiumService = (Binding<FreemiumService>)linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", UserManagementBridge.class, getClass().getClassLoader());
		field_sharedPrefsHelper = (Binding<SharedPreferencesHelper>)linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", UserManagementBridge.class, getClass().getClassLoader());
		field_sessionPrefsManager = (Binding<SessionPreferencesManager>)linker.requestBinding("com.ixvafen.passwordbox.api.SessionPreferencesManager", UserManagementBridge.class, getClass().getClassLoader());
		field_userManagementOffline = (Binding<UserManagementOffline>)linker.requestBinding("com.ixvafen.passwordbox.api.local.UserManagementOffline", UserManagementBridge.class, getClass().getClassLoader());
		field_localStorageManager = (Binding<LocalStorageManager>)linker.requestBinding("com.ixvafen.passwordbox.api.local.LocalStorageManager", UserManagementBridge.class, getClass().getClassLoader());
		// BaseBridge is requested by its members key, so this binding injects BaseBridge's own
		// fields into an existing object instead of creating one. The two trailing flags are
		// passed only for this request.
		supertype = (Binding<BaseBridge>)linker.requestBinding("members/com.ixvafen.passwordbox.api.jsbridge.BaseBridge", UserManagementBridge.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// The constructor argument is the only dependency needed to create the object; all the
		// others are needed only to inject its members.
		getBindings.add(parameter_application);
		injectMembersBindings.add(field_eventBus);
		injectMembersBindings.add(field_freemiumService);
		injectMembersBindings.add(field_sharedPrefsHelper);
		injectMembersBindings.add(field_sessionPrefsManager);
		injectMembersBindings.add(field_userManagementOffline);
		injectMembersBindings.add(field_localStorageManager);
		injectMembersBindings.add(supertype);
	}

	@Override public final UserManagementBridge get() {
		// BaseBridge's constructor already injects the fields from the graph, so the constructor
		// body can register on the bus; injectMembers sets the same instances again.
		UserManagementBridge result = new UserManagementBridge(parameter_application.get());
		injectMembers(result);
		return result;
	}

	/**
	 * Subclass fields are set first, then BaseBridge's fields through the supertype binding. Each
	 * get() returns whatever the graph supplies for that key, so a singleton dependency arrives as
	 * the shared instance.
	 */
	@Override public final void injectMembers(UserManagementBridge object) {
		object.eventBus = field_eventBus.get();
		object.freemiumService = field_freemiumService.get();
		object.sharedPrefsHelper = field_sharedPrefsHelper.get();
		object.sessionPrefsManager = field_sessionPrefsManager.get();
		object.userManagementOffline = field_userManagementOffline.get();
		object.localStorageManager = field_localStorageManager.get();
		supertype.injectMembers(object);
	}

}
