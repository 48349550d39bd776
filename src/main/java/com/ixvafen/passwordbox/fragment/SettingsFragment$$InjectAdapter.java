/*
 * Creates SettingsFragment instances and fills their three injected fields from Dagger's object
 * graph. attach must run before get or injectMembers, because it looks up the FreemiumService,
 * SharedPreferencesHelper and Bus bindings that those methods read. getDependencies then reports
 * those bindings to the linker. get builds the fragment with its no-argument constructor and
 * injects it the same way injectMembers does for an existing instance.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment> implements MembersInjector<SettingsFragment>, Provider<SettingsFragment> {
    private Binding<FreemiumService> freemiumServiceBinding;
    private Binding<SharedPreferencesHelper> sharedPreferencesHelperBinding;
    private Binding<Bus> busBinding;

    public SettingsFragment$$InjectAdapter(){
    super("com.ixvafen.passwordbox.fragment.SettingsFragment", "members/com.ixvafen.passwordbox.fragment.SettingsFragment", false, SettingsFragment.class);
}

    @Override public void attach(Linker linker){
    freemiumServiceBinding = (Binding<FreemiumService>) linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", SettingsFragment.class, getClass().getClassLoader());
    sharedPreferencesHelperBinding = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", SettingsFragment.class, getClass().getClassLoader());
    busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SettingsFragment.class, getClass().getClassLoader());
}

    /**
     * Only injectableBindings is filled, because the fragment is built with no constructor
     * arguments; getBindings stays untouched.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectableBindings){
    injectableBindings.add(freemiumServiceBinding);
    injectableBindings.add(sharedPreferencesHelperBinding);
    injectableBindings.add(busBinding);
}

    @Override public SettingsFragment get(){
    SettingsFragment result = new SettingsFragment();
    injectMembers(result);
    return result;
}

    /**
     * Each field gets whatever its binding yields at call time; if attach never ran, the binding
     * fields are still null and this throws NullPointerException.
     */
    @Override public void injectMembers(SettingsFragment object){
    object.freemiumService = freemiumServiceBinding.get();
    object.sharedPreferencesHelper = sharedPreferencesHelperBinding.get();
    object.bus = busBinding.get();
}

}
