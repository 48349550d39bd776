/*
 * Message object telling the navigation drawer what to do next. A state-only event carries one
 * State command, while the fragment constructor always yields REFRESH_SELECTED_ITEM plus the
 * drawer position that matches the shown screen. drawerItemIndex stays -1 when no position
 * applies, and hasDrawerItem reports whether one was found.
 */
package com.ixvafen.passwordbox.otto.event;

import android.app.Fragment;

import com.ixvafen.passwordbox.fragment.BrowserFragment;
import com.ixvafen.passwordbox.fragment.MyPasswordsFragment;
import com.ixvafen.passwordbox.fragment.SettingsFragment;
import com.ixvafen.passwordbox.fragment.WalletListFragment;
import com.ixvafen.passwordbox.fragment.menu.DebugMenuFragment;
import com.ixvafen.passwordbox.ui.generator.PasswordGeneratorFragment;
import com.ixvafen.passwordbox.ui.legacy.LegacyFragment;
import com.ixvafen.passwordbox.ui.safenotes.SafenotesFragment;

public class UpdateDrawerEvent {

     public static enum State {
        LOCK,
        UNLOCK,
        SHOW,
        REFRESH_SELECTED_ITEM,
        SHOW_BROWSER_SIZE,
        HIDE
    }

    public State state;
    /**
     * -1 marks "no drawer item". The State-only constructor never changes it, so those events
     * report no item.
     */
    public int drawerItemIndex = -1;

    public UpdateDrawerEvent(State state) {
        this.state = state;
    }

    /**
     * Positions follow the drawer, not the order of the tests: passwords 0, browser 1, safenotes
     * 2, wallet 3, generator 4, legacy 5, settings 6, debug 7. A null fragment fails every
     * instanceof and falls through to -1.
     */
    public UpdateDrawerEvent(Fragment currentFragment) {
        state = State.REFRESH_SELECTED_ITEM;
        if (currentFragment instanceof MyPasswordsFragment) {
            drawerItemIndex = 0;
        } else if (currentFragment instanceof BrowserFragment) {
            drawerItemIndex = 1;
        } else if (currentFragment instanceof PasswordGeneratorFragment) {
            drawerItemIndex = 4;
        } else if (currentFragment instanceof LegacyFragment) {
            drawerItemIndex = 5;
        } else if (currentFragment instanceof WalletListFragment) {
            drawerItemIndex = 3;
        } else if (currentFragment instanceof SafenotesFragment) {
            drawerItemIndex = 2;
        } else if (currentFragment instanceof SettingsFragment) {
            drawerItemIndex = 6;
        } else if (currentFragment instanceof DebugMenuFragment) {
            drawerItemIndex = 7;
        } else {
            drawerItemIndex = -1;
        }
    }

    public final boolean hasDrawerItem() {
        return drawerItemIndex != -1;
    }

}
