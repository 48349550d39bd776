/*
 * Builds MyPasswordsFragment instances and fills their injected fields. attach asks the Linker for
 * one binding per dependency, looked up by key string. getDependencies reports those bindings to
 * the graph. injectMembers reads a value from each binding into the field of the same name, then
 * hands the same object to the superclass members binding. get is construction followed by
 * injectMembers. attach must run before get or injectMembers, because the binding fields stay null
 * until then.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.business.UsageTracker;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.data.PackageDomains;
import com.ixvafen.passwordbox.preference.DefaultUsername;
import com.ixvafen.passwordbox.tools.AutoLockManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates and injects {@link com.ixvafen.passwordbox.fragment.MyPasswordsFragment}.
 */
public final class MyPasswordsFragment$$InjectAdapter extends Binding<MyPasswordsFragment> implements MembersInjector<MyPasswordsFragment>, Provider<MyPasswordsFragment> {

    /**
     * Each field holds the resolved binding for the fragment field of the same name, and all of
     * them are null until attach runs.
     */
    private Binding<PackageDomains> packageDomains;
    private Binding<UsageTracker> usageTracker;
    private Binding<PBCommunication> communication;
    private Binding<DefaultUsername> defaultUsername;
    private Binding<AssetService> assetService;
    private Binding<FreemiumService> freemiumService;
    private Binding<AutoLockManager> autoLockManager;
    private Binding<PasswordBoxFragment> fragment;

    public MyPasswordsFragment$$InjectAdapter() {
        // The first key lets the graph provide a fragment, and the members/ key lets it inject an
        // existing instance. false marks the binding as not a singleton, so each get builds a new
        // fragment.
        super("com.ixvafen.passwordbox.fragment.MyPasswordsFragment", "members/com.ixvafen.passwordbox.fragment.MyPasswordsFragment", false, MyPasswordsFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        packageDomains = (Binding<PackageDomains>) linker.requestBinding("com.ixvafen.passwordbox.data.PackageDomains", MyPasswordsFragment.class, getClass().getClassLoader());
        usageTracker = (Binding<UsageTracker>) linker.requestBinding("com.ixvafen.passwordbox.business.UsageTracker", MyPasswordsFragment.class, getClass().getClassLoader());
        communication = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", MyPasswordsFragment.class, getClass().getClassLoader());
        defaultUsername = (Binding<DefaultUsername>) linker.requestBinding("com.ixvafen.passwordbox.preference.DefaultUsername", MyPasswordsFragment.class, getClass().getClassLoader());
        assetService = (Binding<AssetService>) linker.requestBinding("com.ixvafen.passwordbox.api.AssetService", MyPasswordsFragment.class, getClass().getClassLoader());
        freemiumService = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", MyPasswordsFragment.class, getClass().getClassLoader());
        autoLockManager = (Binding<AutoLockManager>) linker.requestBinding("com.ixvafen.passwordbox.tools.AutoLockManager", MyPasswordsFragment.class, getClass().getClassLoader());
        // The members/ key resolves only field injection for PasswordBoxFragment, so inherited
        // fields are filled on this same object without constructing a second one.
        fragment = (Binding<PasswordBoxFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", MyPasswordsFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Adds the bindings of the injected members to {@code provided}.
     *
     * @param keys       a {@code Set} of bindings this binding needs to provide its instance.
     * @param provided   a {@code Set} of bindings used for member injection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> keys, Set<Binding<?>> provided) {
        // Every binding goes into provided and none into keys. The fragment is built with its
        // no-argument constructor and receives all eight dependencies through fields.
        provided.add(packageDomains);
        provided.add(usageTracker);
        provided.add(communication);
        provided.add(defaultUsername);
        provided.add(assetService);
        provided.add(freemiumService);
        provided.add(autoLockManager);
        provided.add(fragment);
    }

    /**
     * Returns a new, injected instance of {@link MyPasswordsFragment}.
     */
    @Override
    public MyPasswordsFragment get() {
        // The no-argument constructor is used, so anything that needs the dependencies has to run
        // after injectMembers, not inside the constructor.
        MyPasswordsFragment result = new MyPasswordsFragment();
        injectMembers(result);
        return result;
    }

    /**
    * Sets fields instantiated in dependencies.
    *
    * @param object a parameter to inject.
    */
    @Override
    public void injectMembers(MyPasswordsFragment object) {
        object.packageDomains = packageDomains.get();
        object.usageTracker = usageTracker.get();
        object.communication = communication.get();
        object.defaultUsername = defaultUsername.get();
        object.assetService = assetService.get();
        object.freemiumService = freemiumService.get();
        object.autoLockManager = autoLockManager.get();
        // The superclass binding runs last, after this class's seven fields are set, so inherited
        // fields are filled on the same instance.
        fragment.injectMembers(object);
    }

}
