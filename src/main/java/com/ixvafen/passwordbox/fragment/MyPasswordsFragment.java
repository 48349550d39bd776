/*
 * Shows the user's saved accounts as a grid or list of groups, along with website suggestions,
 * tutorial panels and one-time prompts. onViewCreated wires the AssetGroupDisplay's views,
 * adapters and listeners by hand, then calls refreshContent, which reloads the sorted groups from
 * UsageTracker and switches panels by the stored tutorial state. Bus events for asset updates and
 * counts, and service level changes, also end in refreshContent. Selecting a group opens a
 * DialogWebsiteOptions whose callbacks copy a password, open an account in the device browser or
 * the in-app BrowserFragment, show it, or launch its app, and each then dismisses the dialog.
 * Password copies happen in two steps: decryptPassword is requested with clipboardPending set, and
 * the later PasswordDecryptedEvent puts the result on the clipboard.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.appsflyer.AppsFlyerLib;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.ixvafen.api.vX.models.Asset;
import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.SessionManager$SessionTransitionState;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.business.UsageTracker;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.data.PackageDomains;
import com.ixvafen.passwordbox.event.AssetCountUpdatedEvent;
import com.ixvafen.passwordbox.event.MasterPasswordConfirmedForBrowserEvent;
import com.ixvafen.passwordbox.event.UpdateAssetEvent;
import com.ixvafen.passwordbox.model.Website;
import com.ixvafen.passwordbox.otto.event.PasswordDecryptedEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.preference.DefaultUsername;
import com.ixvafen.passwordbox.tools.AutoLockManager;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.IntentUtil;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SettingsUtils;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.tools.ThemedAlertDialogBuilder;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.ixvafen.passwordbox.ui.AccountSelectionHelper;
import com.ixvafen.passwordbox.ui.AccountSelectionHelper$OnAccountSelectedListener;
import com.ixvafen.passwordbox.ui.AutoFillerDialogFragment;
import com.ixvafen.passwordbox.ui.DialogWebsiteOptions;
import com.ixvafen.passwordbox.ui.browser.AssetGroupAdapter;
import com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay;
import com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay$DrawerListener;
import com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay$CompactGridClickListener;
import com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay$GroupClickListener;
import com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay$GroupLongClickListener;
import com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay$SuggestionGridClickListener;
import com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay$AssetListClickListener;
import com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay$OfflineClickListener;
import com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay$HideSuggestionsClickListener;
import com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay$ModeSwitchListener;
import com.ixvafen.passwordbox.ui.browser.AssetListViewAdapter;
import com.ixvafen.passwordbox.ui.browser.ModeSwitchView;
import com.ixvafen.passwordbox.ui.browser.ModeSwitchView$Mode;
import com.ixvafen.passwordbox.ui.browser.ModeSwitchView$OnModeChangeListener;
import com.ixvafen.passwordbox.ui.browser.SuggestedWebsiteAdapter;
import com.ixvafen.passwordbox.ui.rewards.RewardsFragment;
import com.ixvafen.toolbox.GeneralContextTools;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

import java.util.List;

import javax.inject.Inject;

public class MyPasswordsFragment extends PasswordBoxFragment implements BackButtonGuardRail, DialogWebsiteOptions.DialogWebSiteListener, ModeSwitchView$OnModeChangeListener {
    private static final String tag = MyPasswordsFragment.class.getSimpleName();
    /**
     * Package-private so the inject adapter can assign them directly.
     */
    @Inject PackageDomains packageDomains;
    @Inject UsageTracker usageTracker;
    @Inject PBCommunication communication;
    @Inject DefaultUsername defaultUsername;
    @Inject AssetService assetService;
    @Inject FreemiumService freemiumService;
    @Inject AutoLockManager autoLockManager;
    /**
     * Custom view that holds all grids, lists and panels. It is null until onViewCreated finds it,
     * which getViewContext and applyOrientation check for.
     */
    AssetGroupDisplay assetGroupDisplay;
    /**
     * Website options dialog built in showWebsiteOptions. onClose dismisses it and resets it to
     * null.
     */
    AlertDialog dialog;
    /**
     * Set just before each decryptPassword request and cleared by the first PasswordDecryptedEvent
     * that sees it, so decrypted passwords reach the clipboard only while a request from this
     * fragment is outstanding.
     */
    private boolean clipboardPending = false;
    /**
     * Whether the grid is showing. getViewContext and onModeChanged keep it in step with the mode,
     * and onCreateOptionsMenu uses it to show or hide the sort item.
     */
    private boolean gridMode = true;
    /**
     * Limits the prompt chain at the end of refreshContent to a single dialog per fragment
     * instance.
     */
    private boolean promptShown = false;
    /**
     * True for a free plan with more than one asset or group, or with tutorial state 3. It is
     * passed to the adapters and adds one to the count that the add menu item checks.
     */
    private boolean freeAccountLimited = false;
    /**
     * The device profile last applied to the display; set in onViewCreated and refreshContent().
     */
    boolean featuresSupported;
    // Tutorial views of the display, looked up in onViewCreated.
    LinearLayout tutorialLayout;
    View oneTapTutorialView;
    TextView oneTapTitle;
    RelativeLayout finalTutorialLayout;
    FrameLayout tutorialTile;

    /**
     * Creates the fragment through Fragment.instantiate with no arguments bundle, so the public
     * no-argument constructor is used and no state is passed in.
     */
    public static MyPasswordsFragment newInstance(Context context) {
        MyPasswordsFragment fragment = (MyPasswordsFragment) instantiate(context, MyPasswordsFragment.class.getName(), null);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_my_passwords, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All further wiring below works on this display instance.
        assetGroupDisplay = (AssetGroupDisplay) view.findViewById(R.id.assetGroupDisplay);
        getActivity().getActionBar().show();
        AssetGroupDisplay display = assetGroupDisplay;
        // Plan type and service level are read once for setup; later changes reach the view
        // through refreshContent.
        boolean freeAccount = freemiumService.getPlanType().isFreeAccount();
        boolean supported = serviceLevel.isAvailable();
        // Receives the display's item events and routes them back to this fragment. A group opens
        // the options dialog, a suggested website opens an asset form, and the extra item opens
        // rewards.
        AssetGroupDisplay$DrawerListener drawerListener = new AssetGroupDisplay$DrawerListener() {
            @Override
            public final void onGroupSelected(final AssetGroup assetGroup) {
                MyPasswordsFragment.this.showWebsiteOptions(assetGroup);
            }

            @Override
            public final void onWebsiteSelected(final Website website) {
                // DUMMY_WEBSITE_MORE is the tile appended after the suggestions further down.
                // Selecting it opens the full suggestions screen instead of an asset.
                if (website == Website.DUMMY_WEBSITE_MORE) {
                    FragmentUtils.showSuggestions(MyPasswordsFragment.this.getActivity());
                } else {
                    // Builds a new, unsaved asset from the suggestion, prefilled with the default
                    // username. The image URL travels in label, and the asset-limit flag is passed
                    // along to showAsset.
                    final Asset asset = new Asset();
                    asset.name = website.getName();
                    asset.url = website.getLoginURL();
                    asset.login = MyPasswordsFragment.this.defaultUsername.getUsername();
                    final AssetWrapper assetWrapper = new AssetWrapper(asset);
                    assetWrapper.enabled = true;
                    assetWrapper.settings = new AssetWrapper.Settings();
                    assetWrapper.label = website.getImageURL();
                    FragmentUtils.showAsset(MyPasswordsFragment.this.getActivity(), assetWrapper, MyPasswordsFragment.this.freemiumService.isAssetLimitReached());
                }
            }

            @Override
            public final void onSuggestionsHidden() {
                MyPasswordsFragment.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public final void onExtraItemSelected() {
                // The service level is checked again at click time; without it, only a toast is
                // shown.
                if (serviceLevel.isAvailable()) {
                    FragmentUtils.addFragment(getActivity(), RewardsFragment.newInstance(getActivity()));
                } else {
                    Toast.makeText(getActivity(), R.string.rewards_not_available_for_mobile, Toast.LENGTH_LONG).show();
                }
            }
        };

        // set up the display's views, adapters and listeners
        View.inflate(display.getContext(), R.layout.asset_group_display, display);
        ((PasswordBoxApplicationSupport) display.getContext().getApplicationContext()).getObjectGraph().inject(display);
        // The object graph must be injected before communication, preferences and displayMode
        // are read below.
        featuresSupported = supported;
        display.drawerListener = drawerListener;
        display.suggestionsLayout = (LinearLayout) display.findViewById(R.id.suggestions_layout);
        display.compactGrid = (GridView) display.findViewById(R.id.suggestions_grid);
        display.compactGrid.setOnItemClickListener(new AssetGroupDisplay$CompactGridClickListener(display, drawerListener));
        Context context = display.getContext();
        // At most 14 suggestions are kept and the More tile is appended, so the grid shows at most
        // 15 tiles. With 20 visible suggestions, the first 14 plus More are shown.
        List<Website> websites = display.communication.getVisibleSuggestionWebsites();
        if (websites.size() > 14) {
            websites = websites.subList(0, 14);
        }
        websites.add(Website.DUMMY_WEBSITE_MORE);
        display.suggestionAdapter = new SuggestedWebsiteAdapter(context, websites);
        display.compactGrid.setAdapter(display.suggestionAdapter);
        display.groupGrid = (GridView) display.findViewById(R.id.group_grid);
        display.groupGrid.setOnItemClickListener(new AssetGroupDisplay$GroupClickListener(display, drawerListener));
        display.groupGrid.setOnItemLongClickListener(new AssetGroupDisplay$GroupLongClickListener(display, drawerListener));
        display.groupAdapter = new AssetGroupAdapter(display.getContext());
        display.groupGrid.setAdapter(display.groupAdapter);
        display.suggestionGrid = (GridView) display.findViewById(R.id.extra_grid);
        display.suggestionGrid.setOnItemClickListener(new AssetGroupDisplay$SuggestionGridClickListener(display, drawerListener));
        display.assetAdapter = new AssetListViewAdapter(display.getContext());
        // For example, a free plan with two assets gives true, while a free plan with one asset
        // and tutorial state 2 gives false. Paid plans are never limited.
        freeAccountLimited = freeAccount && (display.communication.getAssets().size() > 1 || display.preferences.getTutorialState() == 3);
        display.assetAdapter.setAssets(display.communication.getAssets(), freeAccountLimited);
        display.assetList = (StickyListHeadersListView) display.findViewById(R.id.asset_list);
        display.assetList.setOnItemClickListener(new AssetGroupDisplay$AssetListClickListener(display, drawerListener));
        display.assetList.setAdapter(display.assetAdapter);
        // Tutorial views are kept on the fragment because refreshContent toggles them by tutorial
        // state.
        tutorialLayout = (LinearLayout) display.findViewById(R.id.tutorial_layout);
        oneTapTutorialView = display.findViewById(R.id.one_tap_tutorial);
        oneTapTitle = (TextView) display.findViewById(R.id.one_tap_title);
        finalTutorialLayout = (RelativeLayout) display.findViewById(R.id.final_tutorial_layout);
        display.emptyView = display.findViewById(R.id.suggestions_panel);
        display.statusText = (TextView) display.findViewById(R.id.message_text);
        display.offlineLayout = (LinearLayout) display.findViewById(R.id.action_layout);
        display.offlineLayout.setOnClickListener(new AssetGroupDisplay$OfflineClickListener(display));
        display.syncingLayout = (LinearLayout) display.findViewById(R.id.syncing_layout);
        display.sectionLayout = (LinearLayout) display.findViewById(R.id.header_layout);
        tutorialTile = (FrameLayout) display.findViewById(R.id.tutorial_tile);
        display.menuButton = (ImageButton) display.findViewById(R.id.action_button);
        display.modeSwitch = (ModeSwitchView) display.findViewById(R.id.mode_switch);
        display.listModeView = display.findViewById(R.id.separator);
        display.menuButton.setOnClickListener(new AssetGroupDisplay$HideSuggestionsClickListener(display));
        // The saved mode is applied to both the switch and the display before the switch's
        // listener is attached below.
        display.modeSwitch.setMode(display.displayMode.getMode());
        display.applyMode(display.displayMode.getMode());
        display.updateSessionState();
        display.modeSwitch.modeChangeListener = new AssetGroupDisplay$ModeSwitchListener(display);
        // Sets columns from the current orientation; applyOrientation at the end sets the group
        // grid to 3 or 4 columns again.
        display.setColumnsForOrientation(display.getResources().getConfiguration().orientation);
        // Lets onModeChanged update gridMode, the menu and analytics when the user switches mode.
        assetGroupDisplay.modeChangeListener = this;

        // refreshContent loads the groups into the adapter, so the session state is refreshed a
        // second time only when that produced at least one group.
        refreshContent();
        if (assetGroupDisplay.groupAdapter.groups.size() > 0) assetGroupDisplay.updateSessionState();
        applyOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the screen with the current grid or list context.
        AnalyticsToolbox.sendSignal(getActivity(), "Viewed screen", new Props("view_context", getViewContext()));
    }

    /**
     * Besides returning the analytics label, this syncs gridMode with the saved mode. With no
     * display yet, it falls back to grid.
     */
    private String getViewContext() {
        String viewContext;
        if (assetGroupDisplay != null && assetGroupDisplay.displayMode.getMode() == ModeSwitchView$Mode.LIST) {
            viewContext = "passwords_index_list";
            gridMode = false;
        } else {
            viewContext = "passwords_index_grid";
            gridMode = true;
        }
        return viewContext;
    }

    @Override
    public final void onUrlChosen(final String packageName) {
        AnalyticsToolbox.sendSignal(getActivity(), "Accessed website from Mobile app", new Props(
            "access_type", "1_tap_in_app",
            "view_context", getViewContext(),
            "package_name", packageName));

        if (packageName != null) {
            IntentUtil.launchPackage(getActivity(), packageName);
        }

        onClose();
    }

    @Override
    public final void onEdit(final Context context, final AssetGroup assetGroup) {
        AnalyticsToolbox.sendSignal(getActivity(), "Accessed website from Mobile app", new Props(
            "access_type", "default_external_browser",
            "view_context", getViewContext(),
            "website_url", assetGroup.first() != null ? assetGroup.first().getUrl() : "",
            "asset_title", assetGroup.assetName));

        if (assetGroup.size() == 1) {
            openAsset(assetGroup.first());
        } else {
            AccountSelectionHelper.showAccountSelector(context, assetGroup, getString(R.string.edit_account_choose), new AccountSelectionHelper$OnAccountSelectedListener() {
                @Override
                public final void onAccountSelected(final Context context, final AssetWrapper assetWrapper) {
                    MyPasswordsFragment.this.openAsset(assetWrapper);
                }
            });
        }

        onClose();
    }

    @Override
    public final void onDelete(final Context context, final AssetGroup assetGroup) {
        AnalyticsToolbox.sendSignal(getActivity(), "Accessed website from Mobile app", new Props(
            "access_type", "passwordbox_browser",
            "view_context", getViewContext(),
            "website_url", assetGroup.first() != null ? assetGroup.first().getUrl() : "",
            "asset_title", assetGroup.assetName));

        if (assetGroup.size() == 1) {
            AnalyticsToolbox.sendSignal(context, "Logged into a saved account", new Props(
                "website_url", assetGroup.first() != null ? assetGroup.first().getUrl() : "",
                "asset_title", assetGroup.first() != null ? assetGroup.first().asset.name : ""));
            openBrowser(context, assetGroup.first());
        } else {
            AccountSelectionHelper.showAccountSelector(getActivity(), assetGroup, getString(R.string.edit_account_choose), new AccountSelectionHelper$OnAccountSelectedListener() {
                @Override
                public final void onAccountSelected(final Context context, final AssetWrapper assetWrapper) {
                    AnalyticsToolbox.sendSignal(context, "Logged into a saved account", new Props(
                        "website_url", assetWrapper.getUrl(),
                        "asset_title", assetWrapper.asset.name));
                    MyPasswordsFragment.this.openBrowser(context, assetWrapper);
                }
            });
        }

        onClose();
    }

    @Override
    public final void onShare(final Context context, final AssetGroup assetGroup) {
        if (assetGroup.size() == 1) {
            FragmentUtils.showAsset(context, assetGroup.first(), freemiumService.isAssetLimitReached());
        } else {
            FragmentUtils.showAccounts(context, assetGroup);
        }
        onClose();
    }

    @Override
    public final void onOpen(final Context context, final AssetGroup assetGroup) {
        if (assetGroup.size() == 1) {
            if (assetGroup.first() == null || !assetGroup.first().isVisible()) {
                Toast.makeText(context, R.string.tile_copy_not_for_premium, Toast.LENGTH_SHORT).show();
            } else {
                confirmAndCopyPassword(context, assetGroup.first());
            }
        } else {
            AccountSelectionHelper.showAccountSelector(context, assetGroup, getString(R.string.tile_copy_choose_header), new AccountSelectionHelper$OnAccountSelectedListener() {
                @Override
                public final void onAccountSelected(final Context context, final AssetWrapper assetWrapper) {
                    if (assetWrapper.isVisible()) {
                        MyPasswordsFragment.this.confirmAndCopyPassword(context, assetWrapper);
                    }
                }
            });
        }
        onClose();
    }

    @Override
    public final void onClose() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The content script held by communication is cleared whenever the fragment stops.
        communication.clearContentScript();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_my_passwords, menu);
        final ActionBar bar = getActivity().getActionBar();
        bar.setTitle(R.string.app_name);
        // On screens that LocalContextTools treats as not regular, the action bar drops the up
        // arrow and custom view and shows the home icon.
        if (LocalContextTools.isNotRegular(getActivity())) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowCustomEnabled(false);
            bar.setDisplayShowHomeEnabled(true);
            bar.setCustomView(null);
        }

        // The sort item is visible only in grid mode.
        menu.findItem(R.id.action_grid_sort).setVisible(gridMode);
        updateMenuItems(menu);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateMenuItems(menu);
    }

    /**
     * The add item shows only when the service is available and the suggestions panel is hidden. A
     * null menu or a missing item leaves the menu unchanged.
     */
    private void updateMenuItems(Menu menu) {
        if (null != menu) {
            MenuItem addMenuItem = menu.findItem(R.id.menu_add);
            if (serviceLevel.isAvailable()) {
                if (null !=
                    assetGroupDisplay &&
                    assetGroupDisplay.emptyView != null &&
                    assetGroupDisplay.emptyView.getVisibility() == View.VISIBLE) {
                    // the suggestions panel is showing - don't show the add option
                    if (null != addMenuItem) {
                        addMenuItem.setVisible(false);
                    }
                } else {
                    if (null != addMenuItem) {
                        addMenuItem.setVisible(true);
                    }
                }
            } else {
                if (null != addMenuItem) {
                    addMenuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            // Limited free accounts count one extra. With 6 groups, a limited account gives 1 + 6
            // = 7 > 6 and goes to the full suggestions screen, while an unlimited one gives 6 and
            // gets inline suggestions in grid mode.
            int numAssets = communication.getPersonalGroupedAssetCount();
            if ((freeAccountLimited ? 1 : 0) + numAssets > 6) {
                FragmentUtils.showSuggestions(getActivity());
            } else {
                gridMode = true;
                assetGroupDisplay.setSuggestionsEnabled(true);
                assetGroupDisplay.refreshSuggestions();
                getActivity().invalidateOptionsMenu();
            }
        } else if (item.getItemId() == R.id.action_grid_sort && assetGroupDisplay.groupAdapter.groups.size() > 0) {
            if (assetGroupDisplay.displayMode.getMode() == ModeSwitchView$Mode.GRID && serviceLevel.isAvailable()) {
                AlertDialog.Builder builder = ThemedAlertDialogBuilder.createBuilder(getActivity(), 1);
                builder.setItems(R.array.sort_criteria_labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked index picks a label from the same array the dialog shows,
                        // and UsageTracker maps that label to a stored key. Visit count is the
                        // default when nothing is saved.
                        final String[] sortCriterias = getActivity().getResources().getStringArray(R.array.sort_criteria_labels);
                        String sortKey = UsageTracker.getSortCriteriaKey(getActivity(), sortCriterias[which]);
                        SharedPreferences pref = sharedPreferencesHelper.prefs;
                        // Only a changed key is saved and triggers a refresh, which
                        // ThreadUtil.post schedules instead of running inside the click handler.
                        if (!sortKey.equals(pref.getString("selected_website_sort_criteria", "selected_website_sort_visit_count"))) {
                            pref.edit().putString("selected_website_sort_criteria", sortKey).apply();
                            ThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshContent();
                                    assetGroupDisplay.updateSessionState();
                                }
                            });
                        }
                    }
                });
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                builder.setCustomTitle(layoutInflater.inflate(R.layout.dialog_title_label, null));
                builder.create().show();

            }
        }

        // Every item, handled here or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onModeChanged(final ModeSwitchView modeSwitchView, final ModeSwitchView$Mode mode) {
        AnalyticsToolbox.sendSignal(getActivity(), "Viewed screen", new Props("view_context", getViewContext()));
        // gridMode comes from the new mode argument, and the menu is rebuilt so the sort item
        // follows it.
        gridMode = mode == ModeSwitchView$Mode.GRID;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Group columns follow the new orientation before the superclass handles the change.
        applyOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe
    public void handlePasswordDecrypted(PasswordDecryptedEvent event) {
        final String password = event.password;
        // Ignored unless a copy was requested. The flag is cleared first, so a second event for
        // the same request is not copied.
        if (clipboardPending) {
            clipboardPending = false;
            GeneralContextTools.setClipboardText(getActivity(), password);
            // The application context is captured now because the delayed check may run after the
            // fragment has left its activity; 120000 ms is two minutes.
            final Context context = getActivity().getApplicationContext();
            // clear the clipboard after two minutes if it still holds the password
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final String stillInClipboard = GeneralContextTools.getClipboardText(context);
                    if (password != null && password.equals(stillInClipboard)) {
                        GeneralContextTools.setClipboardText(context, "");
                        Toast.makeText(context, R.string.clipboard_data_cleared, Toast.LENGTH_LONG).show();
                    }
                }
            }, 120000L);
            Toast.makeText(getActivity(), R.string.your_master_password_has_been, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void handleMasterPasswordConfirmedForBrowserEvent(MasterPasswordConfirmedForBrowserEvent event) {
        // tabId selects the action once the master password is confirmed: 0 opens the account in
        // the device browser, 1 copies the password (the value confirmAndCopyPassword uses), and 2
        // launches the matching app. Other values are ignored.
        switch (event.tabId) {
            case 0:
                doOpenInDeviceBrowser(event.asset);
                break;
            case 1:
                copyPasswordToClipboard(getActivity(), event.asset);
                break;
            case 2: {
                AssetWrapper asset = event.asset;
                try {
                    // The package comes from PackageDomains by URL, and otherwise from the
                    // signature database by domain. The DAO is closed in finally, and any failure
                    // ends in a generic error toast.
                    usageTracker.recordVisit(asset);
                    String packageName = packageDomains.getPackage(asset.asset.url);
                    if (packageName == null) {
                        SimpleSignatureDAO dao = new SimpleSignatureDAO(getActivity());
                        dao.open();
                        try {
                            packageName = dao.findPackageNameForDomain(AnalyticsToolbox.getDomain(asset.getUrl()));
                        } finally {
                            dao.close();
                        }
                    }
                    IntentUtil.launchPackage(getActivity(), packageName);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                    PBLog.error();
                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void handleSessionTransitionState(SessionManager$SessionTransitionState sessionState) {
        new StringBuilder("Received change in handleSessionTransitionState: ").append(sessionState.name());
        PBLog.debug();
        // The new session state is stored on the display before it redraws its status.
        assetGroupDisplay.sessionState = sessionState;
        assetGroupDisplay.updateSessionState();
    }

    @Override
    protected final void onServiceLevelChanged(ServiceLevel serviceLevel) {
        super.onServiceLevelChanged(serviceLevel);
        // A service level change refreshes the content, which also re-applies panels and menu
        // items.
        refreshContent();
    }

    @Subscribe
    public void handleUpdateAssetEvent(UpdateAssetEvent event) {
        // Only successful updates reload. The display gets the freshly sorted groups, plan type
        // and tutorial state before refreshContent re-applies the panels.
        if (event.state == UpdateAssetEvent.State.SUCCESS) {
            List<AssetGroup> assets = usageTracker.getSortedAssets();
            assetGroupDisplay.updateAssets(assets, freemiumService.getPlanType().isFreeAccount(), sharedPreferencesHelper.getTutorialState());
            refreshContent();
        }
    }

    @Subscribe
    public void handleAssetCountUpdatedEvent(AssetCountUpdatedEvent event) {
        // Unlike handleUpdateAssetEvent, this reloads on every count change.
        List<AssetGroup> assets = usageTracker.getSortedAssets();
        assetGroupDisplay.updateAssets(assets, freemiumService.getPlanType().isFreeAccount(), sharedPreferencesHelper.getTutorialState());
        refreshContent();
    }

    /**
     * Reloads sorted groups into the adapter, then shows the panels for the stored tutorial state
     * and possibly one prompt. An empty list leaves the adapter's previous groups in place, and
     * the tutorial checks then read those adapter groups.
     */
    final void refreshContent() {
        final SharedPreferencesHelper helper = new SharedPreferencesHelper(getActivity());
        final List<AssetGroup> list = usageTracker.getSortedAssets();
        if (list.size() > 0) {
            // there are some assets
            freeAccountLimited = freemiumService.getPlanType().isFreeAccount() && (list.size() > 1 || sharedPreferencesHelper.getTutorialState() == 3);
            assetGroupDisplay.groupAdapter.setGroups(list, freeAccountLimited);
            assetGroupDisplay.groupAdapter.notifyDataSetInvalidated();
            assetGroupDisplay.assetAdapter.notifyDataSetInvalidated();
        }

        int tutorial = helper.getTutorialState();
        // Now let's setup accordingly the view
        AssetGroupDisplay display = assetGroupDisplay;
        boolean supported = serviceLevel.isAvailable();
        List<AssetGroup> groups = assetGroupDisplay.groupAdapter.groups;
        // First one-tap login: logs it, moves the tutorial to state 3 and opens the first account
        // of the sorted list, and does nothing while that list is empty.
        View.OnClickListener tileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.isEmpty()) {
                    return;
                }
                AnalyticsToolbox.sendSignal(getActivity(), "Performed first one tap login", (JSONObject) null);
                AppsFlyerLib.sendTrackingWithEvent(getActivity(), "Performed first one tap login", "");
                AnalyticsToolbox.sendSignal(getActivity(), "Logged into a saved account", new Props(
                    "website_url", list.get(0).wrappers.get(0).getUrl(),
                    "asset_title", list.get(0).wrappers.get(0).asset.name));
                helper.setTutorialState(3);
                openBrowser(v.getContext(), list.get(0).wrappers.get(0));
            }
        };
        // Tutorial states 0 and 1 show the normal suggestions, and state 2 shows the one-tap
        // tutorial. Any other value, such as 3, shows the final tutorial and hides the empty view
        // when the service is available.
        if (tutorial != 1 && tutorial != 0) {
            if (tutorial == 2) {
                tutorialLayout.setVisibility(View.VISIBLE);
                display.suggestionsLayout.setVisibility(View.GONE);
                oneTapTutorialView.setVisibility(View.VISIBLE);
                finalTutorialLayout.setVisibility(View.GONE);
                // With no groups, the one-tap title and tile keep their previous content and get
                // no click listener.
                if (groups.size() > 0) {
                    AssetGroup group = groups.get(0);
                    oneTapTitle.setText(display.getContext().getString(R.string.one_tap_tutorial_title, group.assetName));
                    AssetGroupAdapter.bindGroupView(tutorialTile, group);
                    tutorialTile.setOnClickListener(tileListener);
                }
            } else {
                tutorialLayout.setVisibility(View.VISIBLE);
                display.suggestionsLayout.setVisibility(View.GONE);
                oneTapTutorialView.setVisibility(View.GONE);
                finalTutorialLayout.setVisibility(View.VISIBLE);
                if (supported) {
                    display.emptyView.setVisibility(View.GONE);
                }
            }
        } else {
            tutorialLayout.setVisibility(View.GONE);
            display.suggestionsLayout.setVisibility(View.VISIBLE);
            oneTapTutorialView.setVisibility(View.GONE);
            finalTutorialLayout.setVisibility(View.GONE);
        }
        // Suggestions are refreshed after the panels are set, and featuresSupported records the
        // service level just applied.
        display.refreshSuggestions();
        featuresSupported = supported;

        // Prompts run only in tutorial state 3 with exactly one saved asset, at most once per
        // instance. The priority is autofill tutorial first, then auto-lock after two or more
        // logins, then the rewards promotion.
        if (tutorial == 3 && communication.getTotalAssetCount() == 1 && !promptShown) {
            int loginCount = helper.getLoginCount();
            if (!sharedPreferencesHelper.isAutofillTutorialDisplayed() && !SettingsUtils.isPasswordBoxServiceEnabled(getActivity())) {
                promptShown = true;
                PBLog.info();
                sharedPreferencesHelper.setAutofillTutorialDisplayed();
                FragmentUtils.showDialog(getActivity(), AutoFillerDialogFragment.newInstance());
            } else if (loginCount >= 2 && !autoLockManager.isAutoLockDisplayed()) {
                promptShown = true;
                autoLockManager.setAutoLockDisplayed(true);
                // Screens that are not regular get auto-lock as a dialog; others get it as an
                // added fragment.
                if (LocalContextTools.isNotRegular(getActivity())) {
                    FragmentUtils.showDialog(getActivity(), AutoLockFragment.newInstance(getActivity()));
                } else {
                    FragmentUtils.addFragment(getActivity(), (Fragment) AutoLockFragment.newInstance(getActivity()));
                }
            } else if (!sharedPreferencesHelper.isPromoteRewardsEnabled()) {
                // The promotion flag is enabled for any plan, so this branch is not taken again
                // once it is stored. Only free plans see the dialog, and paid plans leave
                // promptShown false.
                if (freemiumService.getPlanType().isFreeAccount()) {
                    promptShown = true;
                    FragmentUtils.showDialog(getActivity(), PromoteRewardsDialogFragment.newInstance(getActivity()));
                }
                sharedPreferencesHelper.enablePromoteRewards();
            }
        }

        // The menu is rebuilt because the add item's visibility depends on the panels just set.
        getActivity().invalidateOptionsMenu();
    }

    private void copyPasswordToClipboard(Context context, AssetWrapper asset) {
        // Only requests decryption; the clipboard write happens in handlePasswordDecrypted.
        // clipboardPending is set before the request so that an event arriving during
        // decryptPassword is still handled.
        AnalyticsToolbox.sendSignal(context, "Copied asset to clipboard",
            AnalyticsToolbox.buildAssetContext(null, getViewContext(), asset.getUrl(), asset.asset.name));
        clipboardPending = true;
        BugSenseHandler.leaveBreadcrumb("MyPasswordsFragment.doCopyPasswordToClipboard(), decryptPassword");
        assetService.decryptPassword(asset);
    }

    private void confirmAndCopyPassword(Context context, AssetWrapper asset) {
        // Accounts with settings enabled need the master password first. The dialog carries an
        // event with tabId 1, which routes back to copyPasswordToClipboard. A null account is
        // ignored.
        if (asset != null) {
            if (asset.isSettingsEnabled()) {
                MasterPasswordConfirmedForBrowserEvent event = new MasterPasswordConfirmedForBrowserEvent(1, asset);
                DialogConfirmMasterPasswordFragment dialog =
                    DialogConfirmMasterPasswordFragment.newInstance(getActivity(), asset, event);
                FragmentUtils.showDialog(context, dialog);
            } else {
                copyPasswordToClipboard(context, asset);
            }
        }
    }

    private void openAsset(AssetWrapper assetWrapper) {
        // Null accounts, such as the first() of an empty group, are ignored.
        if (assetWrapper != null) {
            doOpenInDeviceBrowser(assetWrapper);
        }
    }

    private void doOpenInDeviceBrowser(AssetWrapper asset) {
        BugSenseHandler.leaveBreadcrumb("MyPasswordsFragment.doOpenInDeviceBrowser(), decryptPassword");
        clipboardPending = true;
        assetService.decryptPassword(asset);
        try {
            usageTracker.recordVisit(asset);
            String urlToOpen = asset.getUrl();
            if (!urlToOpen.startsWith("http://") && !urlToOpen.startsWith("https://") && !urlToOpen.startsWith("ftp://")) {
                // default to http when no protocol is found
                urlToOpen = "http://" + urlToOpen;
            }
            // The intent starts only while the fragment is attached. A missing browser only logs a
            // warning.
            if (!isDetached()) {
                startActivity(IntentUtil.createViewIntent(urlToOpen));
            }
        } catch (ActivityNotFoundException e) {
            PBLog.warn();
        }
    }

    private void openBrowser(Context context, AssetWrapper wrapper) {
        // Replaces the current fragment with BrowserFragment without a back-stack entry. On
        // screens that are not regular, the drawer is first told to switch to browser size. Null
        // accounts are ignored.
        if (wrapper != null) {
            if (LocalContextTools.isNotRegular(context)) {
                bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.SHOW_BROWSER_SIZE));
            }
            Fragment newFragment = BrowserFragment.newInstance(context, wrapper);
            FragmentUtils.replaceFragmentNoBackStack(context, newFragment);
        }
    }

    private void applyOrientation(int orientation) {
        // Landscape gets 4 group columns and every other orientation gets 3. Nothing happens
        // before the display exists.
        if (assetGroupDisplay != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                assetGroupDisplay.setGroupColumns(4);
            } else {
                assetGroupDisplay.setGroupColumns(3);
            }
        }
    }

    private void showWebsiteOptions(AssetGroup assetGroup) {
        // Builds the options view for a group and shows it as the dialog that onClose dismisses.
        // The first account's app package comes from PackageDomains, then from the signature
        // database by the group's domain; failures there are logged and leave it null. Without the
        // service, the favicon, delete, edit and open views are hidden.
        DialogWebsiteOptions dialogOptions = new DialogWebsiteOptions(getActivity());
        PackageDomains domains = packageDomains;
        boolean supported = serviceLevel.isAvailable();
        dialogOptions.assetGroup = assetGroup;
        String domain = assetGroup.domain;
        if (assetGroup != null && assetGroup.size() != 0) {
            if (assetGroup.first() == null) {
                dialogOptions.setTitle("");
                dialogOptions.setLoading(true);
            } else {
                dialogOptions.url = domains.getPackage(assetGroup.first().asset.url);
                if (dialogOptions.url == null) {
                    // fall back to the package known for this domain
                    try {
                        SimpleSignatureDAO dao = new SimpleSignatureDAO(dialogOptions.getContext());
                        dao.open();
                        try {
                            dialogOptions.url = dao.findPackageNameForDomain(domain);
                        } finally {
                            dao.close();
                        }
                        new StringBuilder("Package in db : ").append(dialogOptions.url);
                        PBLog.debug();
                    } catch (Exception e) {
                        PBLog.error();
                    }
                }
                boolean installed = IntentUtil.isPackageInstalled(dialogOptions.getContext(), dialogOptions.url);
                // For example, a null or empty package, or one that is not installed, gives true,
                // and that value is passed to setLoading.
                boolean appUnavailable = dialogOptions.url == null || dialogOptions.url.isEmpty() || !installed;
                dialogOptions.setTitle(assetGroup.first().asset.name);
                dialogOptions.setLoading(appUnavailable);
            }
        }
        if (!supported) {
            dialogOptions.findViewById(R.id.load_favicon).setVisibility(View.GONE);
            dialogOptions.findViewById(R.id.delete_site).setVisibility(View.GONE);
            dialogOptions.findViewById(R.id.edit_site).setVisibility(View.GONE);
            dialogOptions.openView.setVisibility(View.GONE);
        }
        dialogOptions.listener = this;
        AlertDialog.Builder builder = ThemedAlertDialogBuilder.createBuilder(getActivity(), 3);
        builder.setView(dialogOptions);

        dialog = builder.create();
        dialog.show();
    }
}
