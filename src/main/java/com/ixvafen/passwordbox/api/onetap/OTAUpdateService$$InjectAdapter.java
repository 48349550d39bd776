/*
 * Supplies the five collaborators of the update service to a Dagger 1 object graph, either by
 * filling them into an existing instance or by building a fresh one. The linker first calls attach
 * to resolve a binding for each dependency by its type key. getDependencies then reports those
 * bindings as members-injection dependencies, and only after that can get or injectMembers read
 * values from them. The bindings live in fields between these calls, so injecting before attach
 * would hit null fields.
 */
package com.ixvafen.passwordbox.api.onetap;

import com.ixvafen.autofiller.db.AssetMobileUrlDAO;
import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link OTAUpdateService}'s members.
 */
public final class OTAUpdateService$$InjectAdapter extends Binding<OTAUpdateService> implements MembersInjector<OTAUpdateService>, Provider<OTAUpdateService> {
    /**
     * Each binding field stays null until attach runs, then holds the graph's binding for one
     * injected field of the service.
     */
    private Binding<SharedPreferencesHelper> preferencesHelperBinding;
    private Binding<AssetMobileUrlDAO> assetMobileUrlDAOBinding;
    private Binding<SimpleSignatureDAO> signatureDAOBinding;
    private Binding<SessionManager> sessionManagerBinding;
    private Binding<Bus> busBinding;

    public OTAUpdateService$$InjectAdapter() {
        // Registers the service class name as its provide key and the members-prefixed name as its
        // members key. The false argument declares it non-singleton, so each get call yields a new
        // instance.
        super("com.ixvafen.passwordbox.api.onetap.OTAUpdateService", "members/com.ixvafen.passwordbox.api.onetap.OTAUpdateService", false, OTAUpdateService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Every request names the service class as the requiring party and uses this adapter's
        // class loader to find the type.
        preferencesHelperBinding = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", OTAUpdateService.class, getClass().getClassLoader());
        assetMobileUrlDAOBinding = (Binding<AssetMobileUrlDAO>) linker.requestBinding("com.ixvafen.autofiller.db.AssetMobileUrlDAO", OTAUpdateService.class, getClass().getClassLoader());
        signatureDAOBinding = (Binding<SimpleSignatureDAO>) linker.requestBinding("com.ixvafen.autofiller.db.SimpleSignatureDAO", OTAUpdateService.class, getClass().getClassLoader());
        sessionManagerBinding = (Binding<SessionManager>) linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager", OTAUpdateService.class, getClass().getClassLoader());
        busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", OTAUpdateService.class, getClass().getClassLoader());
    }

    /**
     * Used internally to collect dependencies from this Binding at run time
     * according to its dependency graph.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five go into the members-injection set and none into getBindings, because the
        // service receives them through fields rather than constructor arguments.
        injectMembersBindings.add(preferencesHelperBinding);
        injectMembersBindings.add(assetMobileUrlDAOBinding);
        injectMembersBindings.add(signatureDAOBinding);
        injectMembersBindings.add(sessionManagerBinding);
        injectMembersBindings.add(busBinding);
    }

    /**
     * Returns a fully injected instance.
     *
     * @return a fully injected instance.
     */
    @Override public OTAUpdateService get() {
        // Uses the no-argument constructor, then the same field injection as the members path.
        OTAUpdateService result = new OTAUpdateService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated members in the given instance.
     *
     * @param object An object to inject.
     */
    @Override public void injectMembers(OTAUpdateService object) {
        // Assigns straight into the service's package-visible fields, so this adapter must stay in
        // the service's package. Each value comes from its binding's get at the moment of
        // injection.
        object.preferencesHelper = preferencesHelperBinding.get();
        object.assetMobileUrlDAO = assetMobileUrlDAOBinding.get();
        object.signatureDAO = signatureDAOBinding.get();
        object.sessionManager = sessionManagerBinding.get();
        object.bus = busBinding.get();
    }

}
