/*
 * Wires dependency injection for the tabs activity. attach asks the linker for the tab store
 * binding and for the members binding of the superclass, and getDependencies reports both as
 * members-injection dependencies. injectMembers fills the tab store field, then hands the object
 * to the superclass binding so inherited fields are injected too. get builds a fresh activity and
 * injects it the same way.
 */
package com.ixvafen.passwordbox.ui.browser;

import com.ixvafen.passwordbox.PasswordBoxActivity;
import com.ixvafen.passwordbox.data.BrowserTabStore;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BrowserTabsActivity$$InjectAdapter extends Binding<BrowserTabsActivity> implements MembersInjector<BrowserTabsActivity>, Provider<BrowserTabsActivity> {
    private Binding<BrowserTabStore> tabStore;
    private Binding<PasswordBoxActivity> androidComPasswordboxPasswordboxPasswordBoxActivity;

    public BrowserTabsActivity$$InjectAdapter() {
        super("com.ixvafen.passwordbox.ui.browser.BrowserTabsActivity", "members/com.ixvafen.passwordbox.ui.browser.BrowserTabsActivity", false, BrowserTabsActivity.class);
    }

    @Override
    public final void attach(final Linker linker) {
        this.tabStore = (Binding<BrowserTabStore>) linker.requestBinding("com.ixvafen.passwordbox.data.BrowserTabStore", BrowserTabsActivity.class, getClass().getClassLoader());
        // The superclass is requested by its members key, so this binding is used here only to
        // inject fields.
        this.androidComPasswordboxPasswordboxPasswordBoxActivity =
                (Binding<PasswordBoxActivity>) linker.requestBinding("members/com.ixvafen.passwordbox.PasswordBoxActivity", BrowserTabsActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public final void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(tabStore);
        injectMembersBindings.add(androidComPasswordboxPasswordboxPasswordBoxActivity);
    }

    @Override
    public final BrowserTabsActivity get() {
        final BrowserTabsActivity result = new BrowserTabsActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public final void injectMembers(final BrowserTabsActivity object) {
        // attach must have run first, because both bindings stay null until then.
        object.tabStore = tabStore.get();
        androidComPasswordboxPasswordboxPasswordBoxActivity.injectMembers(object);
    }

}
