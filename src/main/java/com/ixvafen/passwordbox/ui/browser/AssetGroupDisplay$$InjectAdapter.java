/*
 * Dagger members-injection binding for AssetGroupDisplay. attach must run first: it asks the
 * linker for the bindings of the four injected types by their fully qualified keys.
 * getDependencies then reports those bindings as members-injection dependencies, and injectMembers
 * copies each binding's current instance into the matching field of the view.
 */
package com.ixvafen.passwordbox.ui.browser;

import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.data.AssetDisplayMode;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AssetGroupDisplay$$InjectAdapter extends Binding<AssetGroupDisplay> implements MembersInjector<AssetGroupDisplay> {
    private Binding<PBCommunication> communication;
    private Binding<AssetDisplayMode> displayMode;
    private Binding<SharedPreferencesHelper> preferences;
    private Binding<Bus> bus;

    public AssetGroupDisplay$$InjectAdapter() {
        // The null provide key, together with the "members/" key, means this binding only fills
        // fields and never constructs the view; false marks it as not a singleton.
        super(null, "members/com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay", false, AssetGroupDisplay.class);
    }

    @Override public void attach(Linker linker) {
        communication = (Binding<PBCommunication>) linker.requestBinding("com.ixvafen.passwordbox.communication.PBCommunication", AssetGroupDisplay.class, getClass().getClassLoader());
        displayMode = (Binding<AssetDisplayMode>) linker.requestBinding("com.ixvafen.passwordbox.data.AssetDisplayMode", AssetGroupDisplay.class, getClass().getClassLoader());
        preferences = (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", AssetGroupDisplay.class, getClass().getClassLoader());
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AssetGroupDisplay.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(communication);
        injectMembersBindings.add(displayMode);
        injectMembersBindings.add(preferences);
        injectMembersBindings.add(bus);
    }

    /**
     * Relies on attach having run. The fields are assigned directly, so they must stay visible to
     * this package.
     */
    @Override public void injectMembers(AssetGroupDisplay object) {
        object.communication = communication.get();
        object.displayMode = displayMode.get();
        object.preferences = preferences.get();
        object.bus = bus.get();
    }

}
