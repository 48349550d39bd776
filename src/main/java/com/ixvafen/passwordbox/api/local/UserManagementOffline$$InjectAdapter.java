/*
 * Dagger 1 binding that builds UserManagementOffline instances and fills their eight injected
 * fields. The Linker first calls attach, which looks up one binding per field by the field type's
 * fully qualified name, and getDependencies reports those same bindings so the graph can link
 * them. After that, get creates an object with the no-argument constructor and injectMembers fills
 * an existing one, and both go through injectFields, which pulls each value from its binding. The
 * binding fields are written by attach and only read afterwards, so get or injectMembers called
 * before attach would dereference null bindings.
 */
package com.ixvafen.passwordbox.api.local;

import android.content.Context;

import com.ixvafen.passwordbox.api.SessionPreferencesManager;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link UserManagementOffline} handling field injections.
 */
public final class UserManagementOffline$$InjectAdapter extends Binding<UserManagementOffline> implements MembersInjector<UserManagementOffline>, Provider<UserManagementOffline> {
    /**
     * One binding per injected field of UserManagementOffline; each stays null until attach runs.
     */
    private Binding<Context> contextBinding;
    private Binding<Bus> busBinding;
    private Binding<FreemiumService> freemiumServiceBinding;
    private Binding<SharedPreferencesHelper> sharedPreferencesHelperBinding;
    private Binding<SessionPreferencesManager> sessionPreferencesManagerBinding;
    private Binding<JavascriptBridgeImpl> javascriptBridgeBinding;
    private Binding<SecuredItemsLocalStorage> securedItemsLocalStorageBinding;
    private Binding<LocalStorageManager> localStorageManagerBinding;

    public UserManagementOffline$$InjectAdapter() {
        // Passes the provide key (the class name), the members key (the same name with the
        // members/ prefix), true to mark the binding as a singleton to match the @Singleton class,
        // and the class as the requiring type.
        super("com.ixvafen.passwordbox.api.local.UserManagementOffline", "members/com.ixvafen.passwordbox.api.local.UserManagementOffline", true, UserManagementOffline.class);
    }

    /**
     * Requests the bindings of all injected fields from the linker.
     */
    @Override
    public final void attach(Linker linker) {
        // Each key string must name the exact declared type of the field it feeds, because the
        // returned binding is cast unchecked to that type.
        contextBinding = (Binding<Context>)linker.requestBinding("android.content.Context", UserManagementOffline.class, getClass().getClassLoader());
        busBinding = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", UserManagementOffline.class, getClass().getClassLoader());
        freemiumServiceBinding = (Binding<FreemiumService>)linker.requestBinding("com.ixvafen.passwordbox.business.FreemiumService", UserManagementOffline.class, getClass().getClassLoader());
        sharedPreferencesHelperBinding = (Binding<SharedPreferencesHelper>)linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper", UserManagementOffline.class, getClass().getClassLoader());
        sessionPreferencesManagerBinding = (Binding<SessionPreferencesManager>)linker.requestBinding("com.ixvafen.passwordbox.api.SessionPreferencesManager", UserManagementOffline.class, getClass().getClassLoader());
        javascriptBridgeBinding = (Binding<JavascriptBridgeImpl>)linker.requestBinding("com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl", UserManagementOffline.class, getClass().getClassLoader());
        securedItemsLocalStorageBinding = (Binding<SecuredItemsLocalStorage>)linker.requestBinding("com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage", UserManagementOffline.class, getClass().getClassLoader());
        localStorageManagerBinding = (Binding<LocalStorageManager>)linker.requestBinding("com.ixvafen.passwordbox.api.local.LocalStorageManager", UserManagementOffline.class, getClass().getClassLoader());
    }

    /**
     * Creates a new instance and injects its fields.
     */
    @Override
    public final UserManagementOffline get() {
        // The no-argument constructor is called directly, so there are no constructor
        // dependencies; each call here makes a new object.
        UserManagementOffline result = new UserManagementOffline();
        injectFields(result);
        return result;
    }

    /**
     * Injects the fields of {@code object}.
     */
    @Override
    public final void injectMembers(UserManagementOffline object) {
        injectFields(object);
    }

    /**
     * All eight bindings go into the members set and none into the get set, because every
     * dependency arrives through fields rather than the constructor.
     */
    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(contextBinding);
        injectMembersBindings.add(busBinding);
        injectMembersBindings.add(freemiumServiceBinding);
        injectMembersBindings.add(sharedPreferencesHelperBinding);
        injectMembersBindings.add(sessionPreferencesManagerBinding);
        injectMembersBindings.add(javascriptBridgeBinding);
        injectMembersBindings.add(securedItemsLocalStorageBinding);
        injectMembersBindings.add(localStorageManagerBinding);
    }

    private void injectFields(UserManagementOffline object) {
        // Values are fetched from the bindings at injection time; none depends on another, so the
        // order of these assignments has no effect.
        object.context = contextBinding.get();
        object.bus = busBinding.get();
        object.freemiumService = freemiumServiceBinding.get();
        object.sharedPreferencesHelper = sharedPreferencesHelperBinding.get();
        object.sessionPreferencesManager = sessionPreferencesManagerBinding.get();
        object.javascriptBridge = javascriptBridgeBinding.get();
        object.securedItemsLocalStorage = securedItemsLocalStorageBinding.get();
        object.localStorageManager = localStorageManagerBinding.get();
    }
}
