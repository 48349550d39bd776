/*
 * Dagger binding that builds and injects the singleton OverlayWebSocketServer. attach must run
 * first: it resolves the bindings for Context, CredentialProviderInterface and the WebSocketServer
 * supertype members, which get and injectMembers then read. get passes the Context to the
 * constructor and fills the members afterwards, so credentialProvider is only set after the
 * constructor has loaded its scripts.
 */
package com.ixvafen.autofiller;

import android.content.Context;

import com.ixvafen.passwordbox.keyboard.CredentialProviderInterface;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import org.java_websocket.server.WebSocketServer;

public final class OverlayWebSocketServer$$InjectAdapter extends Binding<OverlayWebSocketServer> implements Provider<OverlayWebSocketServer>, MembersInjector<OverlayWebSocketServer> {
	private Binding<Context> contextBinding;
	private Binding<CredentialProviderInterface> credentialProviderBinding;
	private Binding<WebSocketServer> supertypeBinding;

	public OverlayWebSocketServer$$InjectAdapter() {
		// Registers the provide key, the members key and the class; the true flag marks the
		// binding as a singleton, matching the class's @Singleton.
		super(
			"com.ixvafen.autofiller.OverlayWebSocketServer",
			"members/com.ixvafen.autofiller.OverlayWebSocketServer", true,
			OverlayWebSocketServer.class
		);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void attach(Linker linker) {
		contextBinding = (Binding<Context>) linker.requestBinding(
			"android.content.Context",
			OverlayWebSocketServer.class,
			getClass().getClassLoader()
		);
		credentialProviderBinding = (Binding<CredentialProviderInterface>) linker.requestBinding(
			"com.ixvafen.passwordbox.keyboard.CredentialProviderInterface",
			OverlayWebSocketServer.class,
			getClass().getClassLoader()
		);
		// Members of the WebSocketServer supertype are requested as a library binding that is not
		// required to have injections of its own.
		supertypeBinding = (Binding<WebSocketServer>) linker.requestBinding(
			"members/org.java_websocket.server.WebSocketServer",
			OverlayWebSocketServer.class,
			getClass().getClassLoader(),
			false, true
		);
	}

	@Override
	public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Context is needed to construct the object, so it goes into the get set; the other two
		// bindings only feed member injection.
		getBindings.add(contextBinding);
		injectMembersBindings.add(credentialProviderBinding);
		injectMembersBindings.add(supertypeBinding);
	}

	@Override
	public final OverlayWebSocketServer get() {
		OverlayWebSocketServer overlay = new OverlayWebSocketServer(contextBinding.get());

		injectMembers(overlay);

		return overlay;
	}

	@Override
	public final void injectMembers(OverlayWebSocketServer object) {
		object.credentialProvider = credentialProviderBinding.get();

		// Supertype members are injected after this class's own field.
		supertypeBinding.injectMembers(object);
	}
}
