/*
 * Dagger members injector for TabsAdapter. attach asks the Linker for the PBCommunication and
 * SecuredItemsService bindings, plus the members binding of PagerAdapter. getDependencies reports
 * all three as filled by the linker. injectMembers sets the two fields and then hands the object
 * to the PagerAdapter binding. attach must have run before injectMembers, since the three binding
 * fields are null until then.
 */
package com.ixvafen.passwordbox.ui.browser;

import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.ui.PagerAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TabsAdapter$$InjectAdapter extends Binding<TabsAdapter>
        implements MembersInjector<TabsAdapter> {
    private Binding<PBCommunication> pbCommunication;
    private Binding<SecuredItemsService> securedItemsService;
    private Binding<PagerAdapter> supertype;

    public TabsAdapter$$InjectAdapter() {
        // No provide key is given, so TabsAdapter is only member-injected here and never built by
        // the graph; the false flag makes the binding non-singleton.
        super(null, "members/com.ixvafen.passwordbox.ui.browser.TabsAdapter", false,
                TabsAdapter.class);
    }

    @Override
    public void attach(Linker linker) {
        pbCommunication = (Binding<PBCommunication>) linker.requestBinding(
                "com.ixvafen.passwordbox.communication.PBCommunication",
                TabsAdapter.class, getClass().getClassLoader());
        securedItemsService = (Binding<SecuredItemsService>) linker.requestBinding(
                "com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService",
                TabsAdapter.class, getClass().getClassLoader());
        // The superclass is requested by its members key with mustHaveInjections set to false, so
        // linking still succeeds if PagerAdapter has no injected members of its own.
        supertype = (Binding<PagerAdapter>) linker.requestBinding(
                "members/com.ixvafen.passwordbox.ui.PagerAdapter",
                TabsAdapter.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectable,
                                Set<Binding<?>> injectableByLinker) {
        injectableByLinker.add(pbCommunication);
        injectableByLinker.add(securedItemsService);
        injectableByLinker.add(supertype);
    }

    @Override
    public void injectMembers(TabsAdapter object) {
        object.pbCommunication = pbCommunication.get();
        object.securedItemsService = securedItemsService.get();
        // The superclass binding runs last, after both TabsAdapter fields are set.
        supertype.injectMembers(object);
    }
}
