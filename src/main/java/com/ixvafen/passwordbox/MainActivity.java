package com.ixvafen.passwordbox;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.data.PackageDomains;
import com.ixvafen.passwordbox.event.MasterPasswordConfirmedEvent;
import com.ixvafen.passwordbox.event.MenuKeyPressEvent;
import com.ixvafen.passwordbox.fragment.BrowserFragment;
import com.ixvafen.passwordbox.fragment.ConfirmChangeMasterPasswordFragment;
import com.ixvafen.passwordbox.fragment.MyPasswordsFragment;
import com.ixvafen.passwordbox.fragment.SettingsFragment;
import com.ixvafen.passwordbox.fragment.WalletListFragment;
import com.ixvafen.passwordbox.fragment.menu.DebugMenuFragment;
import com.ixvafen.passwordbox.otto.event.UiUpdateEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.AutoLockManager;
import com.ixvafen.passwordbox.tools.DrawerHandler;
import com.ixvafen.passwordbox.tools.DrawerOptionSelectedEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.BackableFragment;
import com.ixvafen.passwordbox.ui.OptionItemSelectedInterceptorFragment;
import com.ixvafen.passwordbox.ui.generator.PasswordGeneratorFragment;
import com.ixvafen.passwordbox.ui.legacy.LegacyFragment;
import com.ixvafen.passwordbox.ui.safenotes.SafenotesFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.CreditCardDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.IDDetailFragment;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * The main screen, host of every screen after sign-in: FragmentUtils puts them in its main_content
 * view, and its navigation drawer (DrawerHandler) opens the screens of its rows. It is opened with
 * the mode it starts in (EXTRA_LAUNCH_MODE) and, for a new asset, the URL or package name to fill
 * in (EXTRA_LAUNCH_VALUE).
 */
public class MainActivity extends PasswordBoxActivity {

    public static final String EXTRA_LAUNCH_MODE = "EXTRA_LAUNCH_MODE";
    public static final String EXTRA_LAUNCH_VALUE = "EXTRA_LAUNCH_VALUE";

    /**
     * What the main screen shows first: the user's passwords after a login, or the editor of a
     * new asset, address or credit card asked for by 1-Tap.
     */
    public enum LaunchMode {
        LOGIN_MODE,
        NEW_ASSET_WITH_URL,
        NEW_ASSET_WITH_PACKAGE,
        NEW_ADDRESS_BOOK,
        NEW_CREDIT_CARD
    }

    @Inject FreemiumService freemiumService;
    @Inject PackageDomains packageDomains;
    @Inject AutoLockManager autoLockManager;

    private DrawerHandler drawerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerHandler = new DrawerHandler(this);
    }

    /**
     * Fragments are committed only while started, so the first screen is shown here, once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bus.register(drawerHandler);
        if (getFragmentManager().findFragmentById(R.id.main_content) == null) {
            showLaunchScreens();
        }
    }

    @Override
    protected void onStop() {
        bus.unregister(drawerHandler);
        super.onStop();
    }

    /**
     * The user's passwords, with on top the editor the launch mode names.
     */
    private void showLaunchScreens() {
        FragmentUtils.replaceFragmentNoBackStack(this, MyPasswordsFragment.newInstance(this));
        LaunchMode mode = (LaunchMode) getIntent().getSerializableExtra(EXTRA_LAUNCH_MODE);
        String value = getIntent().getStringExtra(EXTRA_LAUNCH_VALUE);
        if (mode == LaunchMode.NEW_ASSET_WITH_URL) {
            FragmentUtils.showNewAsset(this, null, value, freemiumService.isAssetLimitReached());
        } else if (mode == LaunchMode.NEW_ASSET_WITH_PACKAGE) {
            FragmentUtils.showNewAsset(this, null, packageDomains.getDomain(value), freemiumService.isAssetLimitReached());
        } else if (mode == LaunchMode.NEW_ADDRESS_BOOK) {
            FragmentUtils.addFragment(this, IDDetailFragment.closeDetail());
        } else if (mode == LaunchMode.NEW_CREDIT_CARD) {
            FragmentUtils.addFragment(this, CreditCardDetailFragment.closeDetail());
        }
    }

    /**
     * Any touch or key counts as activity for the auto-lock.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        autoLockManager.recordActivity();
    }

    /**
     * The menu key opens the browser's own menu in place of the options panel.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && FragmentUtils.getVisibleFragment(this) instanceof BrowserFragment) {
            bus.post(new MenuKeyPressEvent());
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A row of the drawer replaces the screens shown with its own, in the positions of
     * UpdateDrawerEvent.
     */
    @Subscribe
    public void handleDrawerOptionSelectedEvent(DrawerOptionSelectedEvent event) {
        Fragment screen;
        switch (event.position) {
            case 0:
                screen = MyPasswordsFragment.newInstance(this);
                break;
            case 1:
                screen = BrowserFragment.newInstance(this);
                break;
            case 2:
                screen = new SafenotesFragment();
                break;
            case 3:
                screen = WalletListFragment.newInstance();
                break;
            case 4:
                screen = PasswordGeneratorFragment.newInstance(this);
                break;
            case 5:
                screen = LegacyFragment.newInstance(this);
                break;
            case 6:
                screen = SettingsFragment.newInstance(this);
                break;
            case 7:
                screen = DebugMenuFragment.newInstance();
                break;
            default:
                return;
        }
        FragmentUtils.replaceFragmentNoBackStack(this, screen);
    }

    /**
     * Going home shows the first row's screen; a changed master password is confirmed on its own screen.
     */
    @Subscribe
    public void handleUiUpdateEvent(UiUpdateEvent event) {
        if (event.action == UiUpdateEvent.UpdateAction.GO_HOME) {
            handleDrawerOptionSelectedEvent(new DrawerOptionSelectedEvent(0));
        }
        else {
            FragmentUtils.addFragment(this, ConfirmChangeMasterPasswordFragment.newInstance(this));
        }
    }

    /**
     * The master password confirmed for an asset that asks for it opens its editor.
     */
    @Subscribe
    public void handleMasterPasswordConfirmedEvent(MasterPasswordConfirmedEvent event) {
        FragmentUtils.showAssetEditor(this, event.asset, false, false, true);
    }

    /**
     * The screens of the drawer's rows show the drawer (the browser's with room for the page);
     * the screens opened from them hide it, and home then goes back.
     */
    @Subscribe
    public void handleUpdateDrawerEvent(UpdateDrawerEvent event) {
        switch (event.state) {
            case LOCK:
                drawerHandler.setDrawerState(true);
                break;
            case UNLOCK:
                drawerHandler.setDrawerState(false);
                break;
            case SHOW:
            case REFRESH_SELECTED_ITEM:
                drawerHandler.disableDrawerClose();
                break;
            case SHOW_BROWSER_SIZE:
                drawerHandler.allowPartialDrawerClose();
                break;
            case HIDE:
                drawerHandler.setHomeUpIndicator(false);
                drawerHandler.setDrawerState(true);
                break;
        }
    }

    /**
     * A screen that asks for them gets the options first; home then opens or closes the drawer,
     * or goes back where the drawer is hidden.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment screen = FragmentUtils.getVisibleFragment(this);
        if (screen instanceof OptionItemSelectedInterceptorFragment && screen.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            if (!drawerHandler.drawerToggle.indicatorEnabled) {
                onBackPressed();
            } else if (drawerHandler.drawerLayout.isDrawerOpen()) {
                drawerHandler.toggleDrawer();
            } else {
                drawerHandler.drawerLayout.openDrawer(drawerHandler.drawerView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The Facebook login is opened from this activity (its SDK takes no platform fragment), so its
     * result is handed on to the settings, which started it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment screen = FragmentUtils.getVisibleFragment(this);
        if (screen instanceof SettingsFragment) {
            screen.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back goes first to a screen that handles it, then closes the screen on top (the platform's
     * back no longer pops this fragment manager); with none left, the app.
     */
    @Override
    public void onBackPressed() {
        Fragment screen = FragmentUtils.getVisibleFragment(this);
        if (screen instanceof BackableFragment && ((BackableFragment) screen).onBackPressed()) {
            return;
        }
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    public static void launch(Context c, LaunchMode mode) {
        c.startActivity(createIntent(c, mode, null));
    }

    public static void launchWithExtras(Context c, LaunchMode mode, String value) {
        c.startActivity(createIntent(c, mode, value));
    }

    /**
     * A context that is not an activity (the 1-Tap service) needs a new task to start an activity
     * from.
     */
    private static Intent createIntent(Context c, LaunchMode mode, String value) {
        Intent i = new Intent(c, MainActivity.class);
        i.putExtra(EXTRA_LAUNCH_MODE, mode);
        if (value != null) {
            i.putExtra(EXTRA_LAUNCH_VALUE, value);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(c instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }
}
