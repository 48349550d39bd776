/*
 * Dagger binding that constructs PBCommunication and fills its Bus and LocalStorageManager fields.
 * attach must run first, because it resolves the two dependency bindings through the linker.
 * getDependencies reports those bindings so the graph links them. get creates the object through
 * the package-private constructor and then calls injectMembers.
 */
package com.ixvafen.passwordbox.communication;

import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PBCommunication$$InjectAdapter extends Binding<PBCommunication> implements MembersInjector<PBCommunication>, Provider<PBCommunication> {
	private Binding<Bus> eventBus;
	private Binding<LocalStorageManager> localStorageManager;

	public PBCommunication$$InjectAdapter() {
		// The arguments are the provider key, the members-injection key, the singleton flag (true,
		// matching @Singleton on the class) and the injected class.
		super("com.ixvafen.passwordbox.communication.PBCommunication", "members/com.ixvafen.passwordbox.communication.PBCommunication", true, PBCommunication.class);
	}

	@Override
	public void attach(Linker linker) {
		eventBus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", PBCommunication.class, getClass().getClassLoader());
		localStorageManager = (Binding<LocalStorageManager>)linker.requestBinding("com.ixvafen.passwordbox.api.local.LocalStorageManager", PBCommunication.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> getDependencies) {
		getDependencies.add(eventBus);
		getDependencies.add(localStorageManager);
	}

	@Override
	public PBCommunication get() {
		PBCommunication result = new PBCommunication();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(PBCommunication object) {
		// The fields are assigned directly, so the injected fields in PBCommunication must stay
		// visible to this package.
		object.eventBus = eventBus.get();
		object.localStorageManager = localStorageManager.get();
	}
}
