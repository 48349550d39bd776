package com.ixvafen.passwordbox.api.jsbridge;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.business.FreemiumService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link MailBridge}'s members.
 */
public final class MailBridge$$InjectAdapter extends Binding<MailBridge> implements MembersInjector<MailBridge>, Provider<MailBridge> {
    private Binding<PasswordBoxApplicationSupport> application;
    private Binding<FreemiumService> freemiumService;
    private Binding<BaseBridge> supertype;

    /**
     * Creates a new binding to {code MailBridge}'s members.
     */
    public MailBridge$$InjectAdapter() {
        // The provide key and the members key for MailBridge. true marks the binding as a
        // singleton, matching @Singleton.
        super("com.ixvafen.passwordbox.api.jsbridge.MailBridge",
              "members/com.ixvafen.passwordbox.api.jsbridge.MailBridge",
              true,
              MailBridge.class);
    }

    /**
     * Links the bindings for the inject fields and alls methods that require injection.
     *
     * @param linker linker
     */
    @Override
    public final void attach(final Linker linker) {
        application = (Binding<PasswordBoxApplicationSupport>) linker.requestBinding(
                "com.ixvafen.passwordbox.PasswordBoxApplicationSupport",
                MailBridge.class,
                getClass().getClassLoader());
        freemiumService = (Binding<FreemiumService>) linker.requestBinding(
                "com.ixvafen.passwordbox.business.FreemiumService",
                MailBridge.class,
                getClass().getClassLoader());
        // The BaseBridge members binding is needed so supertype.injectMembers can fill the
        // superclass's injected fields.
        supertype = (Binding<BaseBridge>) linker
                .requestBinding("members/com.ixvafen.passwordbox.api.jsbridge.BaseBridge",
                                MailBridge.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Appends the bindings for the dependencies of this type to the given sets.
     *
     * @param getBindings hold the bindings that must be injected before instances of this class can
     * @param injectMembersBindings hold the bindings that must injected onto the fields of instances of this class
     */
    @Override
    public final void getDependencies(final Set<Binding<?>> getBindings,
                                      final Set<Binding<?>> injectMembersBindings) {
        // application is the only constructor dependency. freemiumService and the superclass
        // members are field dependencies.
        getBindings.add(application);
        injectMembersBindings.add(freemiumService);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects any member fields annotated with {code @Inject} on this type and its super-class.
     *
     * @param object instance
     */
    @Override
    public final void injectMembers(final MailBridge object) {
        // Own field first, then BaseBridge's fields through supertype.
        object.freemiumService = freemiumService.get();
        supertype.injectMembers(object);
    }

    /**
     * Returns a fully-injected instance of this type including injected fields and methods. The
     * returned instance should be passed to {code injectMembers()} if further instances need to
     * be injected for instances created by other means.
     *
     * @return a fully-injected instance of this type
     */
    @Override
    public final MailBridge get() {
        // Field injection happens only after construction, so freemiumService is unset inside the
        // MailBridge constructor.
        final MailBridge result = new MailBridge(application.get());
        injectMembers(result);
        return result;
    }
}
