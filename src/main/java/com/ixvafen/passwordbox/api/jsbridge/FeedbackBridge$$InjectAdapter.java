package com.ixvafen.passwordbox.api.jsbridge;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link FeedbackBridge}'s members.
 */
public final class FeedbackBridge$$InjectAdapter extends Binding<FeedbackBridge> implements MembersInjector<FeedbackBridge>, Provider<FeedbackBridge> {
    private Binding<PasswordBoxApplicationSupport> application;
    private Binding<Bus> eventBus;
    private Binding<BaseBridge> supertype;

    /**
     * Creates a new binding to {code FeedbackBridge}'s members.
     */
    public FeedbackBridge$$InjectAdapter() {
        // The provide key and the members key for FeedbackBridge. true marks the binding as a
        // singleton, matching @Singleton.
        super("com.ixvafen.passwordbox.api.jsbridge.FeedbackBridge",
              "members/com.ixvafen.passwordbox.api.jsbridge.FeedbackBridge",
              true,
              FeedbackBridge.class);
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
                FeedbackBridge.class,
                getClass().getClassLoader());
        eventBus = (Binding<Bus>) linker.requestBinding(
                "com.squareup.otto.Bus", FeedbackBridge.class, getClass().getClassLoader());
        // The superclass members binding lets BaseBridge's own @Inject fields be set through
        // supertype.injectMembers.
        supertype = (Binding<BaseBridge>) linker
                .requestBinding("members/com.ixvafen.passwordbox.api.jsbridge.BaseBridge",
                                FeedbackBridge.class, getClass().getClassLoader(), false, true);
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
        // application is needed to construct the instance. eventBus and the superclass members are
        // needed only for field injection.
        getBindings.add(application);
        injectMembersBindings.add(eventBus);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects any member fields annotated with {code @Inject} on this type and its super-class.
     *
     * @param object instance
     */
    @Override
    public final void injectMembers(final FeedbackBridge object) {
        // This class's fields are set first, then BaseBridge's.
        object.eventBus = eventBus.get();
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
    public final FeedbackBridge get() {
        // BaseBridge's constructor already injects the fields from the graph, so the constructor
        // can register on the bus; injectMembers sets the same instances again.
        final FeedbackBridge result = new FeedbackBridge(application.get());
        injectMembers(result);
        return result;
    }
}
