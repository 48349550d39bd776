/*
 * Runs an in-app multi-tab web browser. Each tab is a WebView with a start page and an auto-login
 * bar. Tabs are held in TabsAdapter and shown one at a time by the ViewPager, and each tab's id,
 * title, URL and snapshot path are stored in BrowserTabStore. The action-bar address bar mirrors
 * the current tab's URL, and the tabs button opens a separate activity whose result removes, adds
 * or selects tabs. Saved logins arrive through fragment arguments, bookmarks, the overflow menu
 * and bus events; handleAsset either asks for the master password or goes straight to autoLogin,
 * which loads the asset's URL with a pb_login parameter. The adapter created in onCreate lives
 * longer than the views, so onViewCreated reattaches its tab views and fills it from the store
 * only when it is empty.
 */
package com.ixvafen.passwordbox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.koushikdutta.ion.Ion;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.api.jsbridge.CsBridgeKeeper;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.api.jsbridge.TabLockService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.business.UsageTracker;
import com.ixvafen.passwordbox.communication.BrowserJavascriptBridge;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.data.BrowserTabStore;
import com.ixvafen.passwordbox.event.BrowserHideTabEvent;
import com.ixvafen.passwordbox.event.BrowserInjectJavascriptEvent;
import com.ixvafen.passwordbox.event.BrowserLoginToAccountEvent;
import com.ixvafen.passwordbox.event.BrowserShowAutoSaveEvent;
import com.ixvafen.passwordbox.event.BrowserShowConnectingEvent;
import com.ixvafen.passwordbox.event.CreateAssetEvent;
import com.ixvafen.passwordbox.event.DeleteAssetEvent;
import com.ixvafen.passwordbox.event.MasterPasswordConfirmedForBrowserEvent;
import com.ixvafen.passwordbox.event.MenuKeyPressEvent;
import com.ixvafen.passwordbox.event.OpenWebSiteEvent;
import com.ixvafen.passwordbox.event.UpdateAssetEvent;
import com.ixvafen.passwordbox.model.BrowserTab;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateRequestEvent;
import com.ixvafen.passwordbox.otto.event.ClearBrowserHistoryRequestEvent;
import com.ixvafen.passwordbox.otto.event.ContentScriptStateEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.IntentUtil;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.RateAppHelper;
import com.ixvafen.passwordbox.tools.TextWatcherAdapter;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.ixvafen.passwordbox.tools.ViewHelper;
import com.ixvafen.passwordbox.tools.WebViewSnapshotHelper;
import com.ixvafen.passwordbox.ui.BackableFragment;
import com.ixvafen.passwordbox.ui.ReloadableClearableEditText;
import com.ixvafen.passwordbox.ui.ViewPager;
import com.ixvafen.passwordbox.ui.ViewPager$OnPageChangeListener;
import com.ixvafen.passwordbox.ui.browser.BrowserTabsActivity;
import com.ixvafen.passwordbox.ui.browser.TabInfo;
import com.ixvafen.passwordbox.ui.browser.TabsAdapter;
import com.ixvafen.passwordbox.ui.browser.TabsAdapter$ProgressChromeClient;
import com.ixvafen.passwordbox.ui.browser.TabsAdapter$FocusOnTouchListener;
import com.ixvafen.passwordbox.ui.browser.TabsAdapter$StartPageTouchListener;
import com.ixvafen.passwordbox.ui.browser.TabsAdapter$AutoLoginTouchListener;
import com.ixvafen.passwordbox.ui.browser.TabsAdapter$TabWebViewClient;
import com.ixvafen.passwordbox.ui.browser.TabsAdapter$TabListener;
import com.ixvafen.passwordbox.ui.browser.WebViewListener;
import com.ixvafen.passwordbox.ui.freemium.PremiumDialogFragment;
import com.ixvafen.passwordbox.ui.image.FavIconFutureCallback;
import com.ixvafen.passwordbox.ui.overflowmenu.BrowserOverflowMenu;
import com.ixvafen.passwordbox.ui.startpage.StartPageViewLayout;
import com.ixvafen.toolbox.GeneralContextTools;
import com.squareup.otto.Subscribe;

import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserFragment extends AbstractSearchActionBarFragment implements BackButtonGuardRail, BackableFragment, ReloadableClearableEditText.OnReloadListener, TabsAdapter$TabListener {
    private static final String TAG = BrowserFragment.class.getSimpleName();
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_ASSET = "asset";
    private static final String EXTRA_CURRENT_TAB = "currentTab";
    /**
     * Bundle key that keeps handledAccountSelected across recreation, so an asset passed in the
     * arguments is not logged into a second time.
     */
    private static final String HANDLED_ACCOUNT_SELECTED = "handledAcountSelected";

    /**
     * Request code for the tabs activity; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int REQUEST_CODE_BROWSER_TABS_ACTIVITY = 10;
    /**
     * Overflow popup built in onCreate. It is shown by showMenu and closed by its own menu-key
     * listener or after an item is chosen.
     */
    PopupWindow menuPopup;

    @Inject PBCommunication communication;
    @Inject JavascriptBridgeImpl javascriptBridge;
    @Inject BrowserTabStore tabStore;
    @Inject FreemiumService freemiumService;
    @Inject UserManagementService userManagementService;
    @Inject TabLockService tabLockService;
    @Inject SecuredItemsService securedItemsService;
    @Inject BrowserJavascriptBridge browserJavascriptBridge;
    @Inject UsageTracker usageTracker;

    /**
     * Loaded and cleared once a ContentScriptStateEvent reports success.
     */
    private String pendingUrl;
    private LinearLayout connectingLayout;
    RelativeLayout autoSaveLayout;
    ProgressBar progressBar;
    private View tabsContainer;

    private TextView autoSaveTitleView;
    private TextView autoSaveMessageView;
    ReloadableClearableEditText addressBar;
    TabsAdapter tabsAdapter;
    private ViewPager viewPager;

    private TextView tabCountView;
    /**
     * Index of the tab to select when the view is rebuilt without saved state. onStop stores the
     * current index here, and onViewCreated reads it back.
     */
    private int pendingTabIndex;

    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, BrowserFragment.class.getName(), null);
    }

    /**
     * The URL argument is loaded in onViewCreated. If both a URL and an asset are present, the URL
     * wins.
     */
    public static Fragment newInstance(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_URL, url);
        return Fragment.instantiate(context, BrowserFragment.class.getName(), bundle);
    }

    /**
     * The asset argument is handled once in onViewCreated, guarded by handledAccountSelected.
     */
    public static Fragment newInstance(Context context, AssetWrapper assetWrapper) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ASSET, assetWrapper);
        return Fragment.instantiate(context, BrowserFragment.class.getName(), bundle);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in onViewCreated, so the tabs and their WebViews survive when
        // the fragment's view is destroyed and rebuilt.
        tabsAdapter = new TabsAdapter(getActivity(), this);

        BrowserOverflowMenu menu = new BrowserOverflowMenu(getActivity());
        // Menu items go to the activity first; the fragment's onOptionsItemSelected runs only when
        // the activity does not consume the item.
        menu.itemSelectedListener = new BrowserOverflowMenu.OptionsItemSelectedProxyListener() {
            @Override
            public final boolean onOptionsItemSelected2(MenuItem item) {
                menuPopup.dismiss();
                if (getActivity().onOptionsItemSelected(item) == true) {
                    return true;
                }
                return BrowserFragment.this.onOptionsItemSelected(item);
            }
        };

        // dismiss is overridden to record the close time, which handleMenuKeyPressEvent compares
        // against before reopening.
        menuPopup = new PopupWindow(getActivity()) {
            @Override
            public void dismiss() {
                super.dismiss();
                lastMenuDismissTime = System.currentTimeMillis();
            }
        };
        // The popup is a fixed 260 dp wide and as tall as its content.
        menuPopup.setWidth(ViewHelper.dpToPx(getActivity(), 260.0F));
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        menuPopup.setContentView(menu);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        // An empty bitmap drawable is set as the popup's background, together with
        // outside-touchable and focusable.
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // The content view is made focusable in touch mode so it receives key events while the
        // popup is open.
        menuPopup.getContentView().setFocusableInTouchMode(true);
        menuPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // handle menu key
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the first key-down of a menu-key press closes the popup; repeats and
                    // key-up events fall through unhandled.
                    menuPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        if (Build.VERSION.SDK_INT >= 12) {
            // Accept cookies for file:// URLs
            CookieManager.setAcceptFileSchemeCookies(true);
        }
        // Cookies are turned on for all of the app's WebViews through the process-wide
        // CookieManager.
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with clearContentScript in onStop.
        communication.loadContentScript(getActivity().getApplicationContext());
        // The pan mode set here is switched back to resize mode in onStop, so other screens keep
        // their resize behaviour.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focussedView = getActivity().getCurrentFocus();

        if (focussedView != null) {
            // Any open keyboard is hidden when the browser becomes visible, but only if some view
            // currently holds focus.
            inputMethodManager.hideSoftInputFromWindow(focussedView.getWindowToken(), 0);
        }

        syncAddressBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister calls in onPause, so the adapter and the JavaScript listeners
        // receive events only while the fragment is resumed.
        bus.register(tabsAdapter);

        browserJavascriptBridge.registerBrowserJavascriptListeners();

        syncAddressBar();

        // Start page
        TabInfo current = tabsAdapter.getTabAt(viewPager.currentItem);
        StartPageViewLayout startPage = null;
        if (current == null) {
            startPage = null;
        }
        else {
            startPage = current.getStartPageLayout();
        }

        WebView webView = getCurrentWebView();

        // Focus goes to the start page when it is shown (not GONE), and the screen view is logged.
        // Otherwise the web view gets focus. If there is no current tab, both are null and neither
        // is focused.
        if (startPage != null && startPage.getVisibility() != View.GONE) {
            if (webView != null) {
                webView.clearFocus();
            }
            startPage.requestFocus();
            // tracking
            AnalyticsToolbox.sendSignal(getActivity(), "Viewed screen", new Props("view_context", "browser_index"));
        }
        // Webview
        else if (webView != null) {
            if (startPage != null) {
                startPage.clearFocus();
            }
            webView.requestFocus();
        }

        // Start pages can be stale after the fragment was paused, so their bookmark lists are
        // reloaded.
        refreshBookmarks();
    }

    @Override
    public void onPause() {
        super.onPause();
        browserJavascriptBridge.unregisterBrowserJavascriptListeners();

        bus.unregister(tabsAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        communication.clearContentScript();

        // Drops pending callbacks such as the delayed hide of the auto-save banner, so none run
        // while the fragment is stopped.
        handler.removeCallbacksAndMessages(null);

        pendingTabIndex = viewPager.currentItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These views are looked up before calling the superclass, so they already exist for any
        // code that runs from it.
        viewPager = (ViewPager) view.findViewById(R.id.browserPager);
        autoSaveMessageView = (TextView) view.findViewById(R.id.autoSaveMessage);
        autoSaveTitleView = (TextView) view.findViewById(R.id.autoSaveLabel);
        tabsContainer = view.findViewById(R.id.browserTabsContainerLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.toolBarProgressBar);
        connectingLayout = (LinearLayout) view.findViewById(R.id.connectingLayout);
        autoSaveLayout = (RelativeLayout) view.findViewById(R.id.autoSaveLayout);

        super.onViewCreated(view, savedInstanceState);

        getActivity().getActionBar().show();

        // Detach the tab views from their previous parents
        TabsAdapter adapter = tabsAdapter;
        // Tab views kept by the long-lived adapter may still be children of the previous
        // ViewPager; each must be removed from its old parent before the new pager can add it.
        for (TabInfo tabInfo : adapter.tabs) {
            ViewGroup parent = (ViewGroup) tabInfo.view.getParent();
            if (parent != null) {
                parent.removeView(tabInfo.view);
            }
        }
        // Tells the pager the set of pages may have changed, so it rebuilds them from the adapter.
        adapter.dataSetObservable.notifyChanged();

        viewPager.setAdapter(tabsAdapter);
        viewPager.mOnPageChangeListener = new ViewPager$OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int page, float percentage, int pageWidth) {
                // do nothing
            }

            @Override
            public final void onPageSelected(int selectedPosition) {
                // Keeps the address bar on the URL of whichever tab the user swipes to.
                syncAddressBar();
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                // do nothing
            }
        };


        // The store is read only when the adapter has no tabs, that is on first creation. A
        // rebuilt view reuses the tabs already in the adapter. With an empty store, a single blank
        // tab is created.
        if (tabsAdapter.getCount() == 0) {
            List<BrowserTab> tabs = tabStore.getBrowserTabList();
            if (tabs.isEmpty()) {
                addBlankTab();
            }
            else {
                for (BrowserTab tab : tabs) {
                    // Restored tabs keep their stored ids. createTab then finds them in the store
                    // and does not add them again.
                    createTab(tab.getId(), tab.getUrl());
                }
            }
        }


        updateTabCount();

        if (savedInstanceState != null) {
            handledAccountSelected = savedInstanceState.getBoolean(HANDLED_ACCOUNT_SELECTED, false);
        }

        // A saved tab index takes precedence over pendingTabIndex. For example, after a restart
        // with currentTab 2 in the bundle, tab 2 is shown even if pendingTabIndex is 0.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_CURRENT_TAB)) {
            int tabIndex = savedInstanceState.getInt(EXTRA_CURRENT_TAB, 0);
            viewPager.setCurrentItem(tabIndex);
        }
        else {
            viewPager.setCurrentItem(pendingTabIndex);
        }

        syncAddressBar();

        // Runs after the tabs exist, so a pending clear-history request applies to every restored
        // tab.
        clearHistory();

        if (getArguments() != null && getArguments().containsKey(EXTRA_URL)) {
            String url = getArguments().getString(EXTRA_URL);
            loadUrl(url);
        }
        else if (getArguments() != null && getArguments().containsKey(EXTRA_ASSET) && !handledAccountSelected) {
            handledAccountSelected = true;
            AssetWrapper assetWrapper = (AssetWrapper) getArguments().getSerializable(EXTRA_ASSET);
            handleAsset(assetWrapper);
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter and page listener are detached before the view goes away; onViewCreated
        // attaches them again to the new pager.
        viewPager.setAdapter(null);
        viewPager.mOnPageChangeListener = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (ViewConfiguration.get(getActivity()).hasPermanentMenuKey()) {
            // Devices with a hardware menu key do not get the on-screen overflow item; there,
            // showMenu anchors the popup at the bottom of the screen instead.
            menu.removeItem(R.id.interactionCounterMenuitem);
        }

        if (!LocalContextTools.isNotRegular(getActivity())) {
            // Locks the navigation drawer while the browser is shown, but only when
            // LocalContextTools.isNotRegular returns false.
            bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.LOCK));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Null when there is no current tab. In that case the overflow branches below are skipped
        // and the item falls through to the superclass.
        String url = getCurrentWebView() != null ? getCurrentWebView().getUrl() : null;
        if (item.getItemId() == R.id.bookmarkMenuItem) {
            TabsAdapter adapter = tabsAdapter;
            TabInfo tabInfo = adapter.getTabAt(viewPager.currentItem);

            List<BookmarkItem> bookmarks = securedItemsService.getBookmarkItems();

            // Switches the current tab to its start page with fresh bookmarks and hides both the
            // web view and the auto-login bar; the page itself is not unloaded.
            StartPageViewLayout startPageLayout = tabInfo.getStartPageLayout();
            startPageLayout.setVisibility(View.VISIBLE);
            startPageLayout.setBookmarks(bookmarks);
            tabInfo.getWebView().setVisibility(View.GONE);
            tabInfo.view.findViewById(R.id.autoLoginLayout).setVisibility(View.GONE);
        }
        else if (item.getItemId() == R.id.backMenuItem) {
            getCurrentWebView().goBack();
        }
        // The overflow popup's items act on the current tab's page, and do nothing while it shows
        // only its start page.
        else if (url != null && item.getItemId() == R.id.overflow_menu_favorite) {
            BookmarkItem bookmark = new BookmarkItem(getCurrentWebView().getTitle(), url);
            // put this element at the end of the list
            bookmark.setSortOrder(securedItemsService.getBookmarkLastPosition());
            // The bookmark is stored asynchronously. Once it completes, successful or not, a
            // BookmarkUpdateRequestEvent makes every visible start page reload its list.
            securedItemsService.createItem(bookmark, new SecuredItemsService.OnOperationListener() {
                @Override
                public void onOperationComplete(SecuredItem securedItem, boolean successful) {
                    bus.post(new BookmarkUpdateRequestEvent());
                }
            });
        }
        else if (url != null && item.getItemId() == R.id.overflow_menu_send_icon) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(intent, getString(R.string.overflow_menu_send)));
        }
        else if (url != null && item.getItemId() == R.id.overflow_menu_open_in) {
            startActivity(IntentUtil.createViewIntent(url));
        }
        else if (url != null && item.getItemId() == R.id.overflow_menu_copy_link) {
            GeneralContextTools.copyToClipboard(getActivity(), url);
        }
        else if (url != null && item.getItemId() == R.id.overflow_menu_fill_in) {
            // The first saved password of the page's site logs in as one picked in the search.
            String site = AnalyticsToolbox.extractDomain(url);
            for (AssetWrapper asset : communication.getAssets()) {
                if (AnalyticsToolbox.extractDomain(asset.getUrl()).equals(site)) {
                    handleAsset(asset);
                    break;
                }
            }
        }
        else {
            if (item.getItemId() == R.id.forwardMenuItem) {
                getCurrentWebView().goForward ();
            }

            if (item.getItemId() == R.id.interactionCounterMenuitem) {
                showMenu();
            }

            // Only items reaching this branch fall through to the superclass. Bookmark, back and
            // the overflow popup's items return true here.
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Starts at construction time, so a menu-key event within 200 ms of the fragment's creation is
     * also ignored.
     */
    long lastMenuDismissTime = System.currentTimeMillis();

    @SuppressWarnings("deprecation")
    private void showMenu() {
        if (ViewConfiguration.get(getActivity()).hasPermanentMenuKey()) {
            // With a hardware menu key the popup appears at the bottom of the fragment's view.
            // Without one it drops down from the overflow item, and nothing is shown if that
            // item's view cannot be found.
            menuPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        }
        else {
            // we should show the menu under the overflow button but then anchor has to be set
            View itemView = getActivity().findViewById(R.id.interactionCounterMenuitem);
            if (itemView != null) {
                menuPopup.showAsDropDown(itemView, 0, 0);
            }
        }
    }

    // BackableFragment Start
    @Override
    public final boolean onBackPressed() {
        boolean returnValue = false;
        // Returns true, consuming the back press, only when the current tab has history to go back
        // to. Otherwise it returns false so the caller handles the press.
        if (getCurrentWebView() != null && getCurrentWebView().canGoBack()) {
            returnValue = true;
            final WebView webView = getCurrentWebView();
            if (webView != null) {
                webView.goBack();
            }
        }
        return returnValue;
    }
    // BackableFragment End

    @Override
    protected final int getLayoutResId() {
        return R.menu.browser;
    }

    // Events Start

    @Subscribe
    public void handleContentScriptStateEvent(ContentScriptStateEvent event) {
        // A URL waiting for the content script is loaded once, and only after a success state;
        // other states leave it pending.
        if (event.state == ContentScriptStateEvent.State.SUCCEED && pendingUrl != null) {
            loadUrl(pendingUrl);
            pendingUrl = null;
        }
    }

    @Subscribe
    public void handleMenuKeyPressEvent(MenuKeyPressEvent event) {
        // Ignores menu-key events within 200 ms of the popup closing. For example, if the popup
        // closed at 1000 ms, an event at 1150 ms gives 150 and is ignored, while one at 1250 ms
        // gives 250 and opens the menu.
        if (System.currentTimeMillis() - lastMenuDismissTime > 200) {
            showMenu();
        }
    }

    @Override
    public final void onReload() {
        WebView webView = getCurrentWebView();
        if (webView != null) {
            webView.reload();
        }
    }


    private void loadUrl(String url) {
        if (viewPager != null) {
            // Any tab lock is reset before every navigation started through this method.
            tabLockService.resetTabLock();

            tabsContainer.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            WebView webView = getCurrentWebView();

            // On API 10 and below, a web view that has never loaded anything first gets an empty
            // HTML page, and then the real URL is loaded.
            if (Build.VERSION.SDK_INT <= 10 && webView != null && webView.getUrl() == null) {
                webView.loadData("", "text/html; charset=UTF-8", null);
            }

            loadUrlInCurrentTab(url);
        }
    }

    @Subscribe
    public void handleBrowserLoginToAccountEvent(BrowserLoginToAccountEvent event) {
        handleAsset(event.asset);
    }

    @Subscribe
    public void handleBrowserInjectJavascriptEvent(BrowserInjectJavascriptEvent event) {
        if (viewPager != null) {
            // The script is passed as a URL to the tab named in the event, so it also goes through
            // addHttpPrefix and hides that tab's start page. An unknown tab id does nothing.
            loadUrlInTab(event.tabId, event.script);
        }
    }

    @Subscribe
    public void handleBrowserShowConnectingEvent(BrowserShowConnectingEvent event) {
        if (connectingLayout != null) {
            // Only one banner shows at a time; the auto-save banner and the connecting banner are
            // both hidden before this one appears.
            hideLoadingViews();

            connectingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void handleBrowserShowAutoSaveEvent(BrowserShowAutoSaveEvent event) {
        hideLoadingViews();

        // A visible flag selects the update wording. Otherwise the save wording is used and the
        // rate-app counter is bumped.
        if(event.visible) {
            autoSaveTitleView.setText(getString(R.string.auto_update).toLowerCase());
        }
        else {
            RateAppHelper.incrementRateCount(getActivity());
            autoSaveTitleView.setText(getString(R.string.auto_save).toLowerCase());
        }
        autoSaveMessageView.setText(event.url);

        autoSaveLayout.setVisibility(View.VISIBLE);

        // The banner hides itself after 3000 ms. onStop removes this callback if the fragment
        // stops first.
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    autoSaveLayout.setVisibility(View.GONE);
                                }
                            }, 3000
        );
    }

    @Subscribe
    public void handleBrowserHideTabEvent(BrowserHideTabEvent event) {
        hideLoadingViews();
    }

    @Subscribe
    public void handleOpenWebSiteEvent(OpenWebSiteEvent event) {
        loadUrl(event.url);
    }

    @Subscribe
    public void handleMasterPasswordConfirmedForBrowserEvent(MasterPasswordConfirmedForBrowserEvent event) {
        // Acts only when tabId is 3, the value handleAsset and onBookmarkSelected put into the
        // event they hand to the master-password dialog.
        switch (event.tabId) {
            case 3: {
                autoLogin(event.asset);
            }
        }
    }

    // Events End

    private void hideLoadingViews() {
        // Does nothing until both banners have been found in onViewCreated.
        if(autoSaveLayout != null && connectingLayout != null) {
            autoSaveLayout.setVisibility(View.GONE);
            connectingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the pager's current index has no tab, for example while the adapter is
     * still empty.
     */
    private WebView getCurrentWebView() {
        TabInfo currentTabInfo = tabsAdapter.getTabAt(viewPager.currentItem);
        WebView webView = currentTabInfo == null ? null : currentTabInfo.getWebView();
        return webView;
    }

    private void addBlankTab() {
        PBLog.trace();

        // A blank tab gets a random id between 0 and Integer.MAX_VALUE - 1 and an empty URL.
        createTab(new Random().nextInt(Integer.MAX_VALUE), "");
    }

    private void createTab(int tabId, String url) {
        PBLog.trace();

        TabsAdapter adapter = tabsAdapter;
        JavascriptBridgeImpl bridge = javascriptBridge;
        // Progress and page-start events drive the toolbar progress bar and the address bar. When
        // a page finishes, the stored tab is rewritten with the new title and URL while its
        // snapshot path is kept; tabs missing from the store are left alone.
        WebViewListener webViewListener = new WebViewListener() {
            @Override
            public void onProgress(final int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onPageStarted(String url) {
                setAddressText(url);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(int tabId, WebView currentWebView, final String url) {
                progressBar.setVisibility(View.GONE);

                BrowserTab tab = tabStore.findTabById(tabId);

                if (tab != null) {
                    BrowserTab newTab = new BrowserTab(currentWebView.getTitle(), tab.getSnapshotPath(), tab.getId(), url);
                    tabStore.updateTab(newTab);
                }
            }
        };

        // Build the tab view and wire its web view, start page and auto login bar
        View tabView = View.inflate(adapter.context, R.layout.browser_tab, null);
        WebView webView = (WebView) tabView.findViewById(R.id.web_view);
        // Each tab gets its own bridge keeper, binding the shared JavaScript bridge to this tab's
        // web view.
        CsBridgeKeeper bridgeKeeper = new CsBridgeKeeper(bridge, webView);
        LinearLayout autoLoginLayout = (LinearLayout) tabView.findViewById(R.id.autoLoginLayout);
        StartPageViewLayout startPageLayout = (StartPageViewLayout) tabView.findViewById(R.id.start_page);
        startPageLayout.listener = adapter;
        ImageView faviconImage = (ImageView) tabView.findViewById(R.id.autoLoginFavicon);
        webView.setWebChromeClient(new TabsAdapter$ProgressChromeClient(adapter, webViewListener));
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new TabsAdapter$FocusOnTouchListener(adapter));
        startPageLayout.setOnTouchListener(new TabsAdapter$StartPageTouchListener(adapter));
        autoLoginLayout.setOnTouchListener(new TabsAdapter$AutoLoginTouchListener(adapter));
        TabsAdapter.configureWebView(webView, bridgeKeeper);
        // The web view client gets this tab's id, start page, auto-login bar and favicon view, so
        // page events are tied to this tab.
        webView.setWebViewClient(new TabsAdapter$TabWebViewClient(adapter, startPageLayout, autoLoginLayout, webViewListener, tabId, webView, faviconImage));
        if (url != null) {
            webView.loadUrl(url);
        }
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        startPageLayout.setBookmarks(adapter.securedItemsService.getBookmarkItems());
        // The tab is registered in both the ordered list, which gives pager positions, and the id
        // map, which loadUrlInTab and onActivityResult use; the two must stay in step.
        TabInfo tabInfo = new TabInfo(tabId, tabView, adapter.context);
        adapter.tabs.add(tabInfo);
        adapter.tabsById.put(tabId, tabInfo);
        adapter.dataSetObservable.notifyChanged();

        // The new tab becomes the current page, and the address bar is cleared for it.
        viewPager.setCurrentItem(tabsAdapter.getCount() - 1);

        setAddressText("");

        BrowserTab tab = tabStore.findTabById(tabId);

        // Only tabs missing from the store, such as new blank ones, get a first snapshot and a new
        // store entry. Restored tabs already have one.
        if (tab == null) {
            String snapshotPath = WebViewSnapshotHelper.saveSnapshot(tabInfo.getWebView());
            BrowserTab browserTab = new BrowserTab(tabInfo.getWebView().getTitle(), snapshotPath, tabInfo.tabId, tabInfo.getWebView().getUrl());
            tabStore.addTab(browserTab);
        }

        updateTabCount();
    }

    final void setAddressText(String url) {
        if (addressBar != null) {
            // The watcher is removed during the update, so setting text from code never looks like
            // the user replacing the text and never opens a search.
            addressBar.removeTextChangedListener(addressWatcher);
            addressBar.setText(url);
            addressBar.addTextChangedListener(addressWatcher);
        }
    }

    private void updateTabCount() {
        int tabCount = tabsAdapter.getCount();
        if (tabCountView != null) {
            tabCountView.setText(String.valueOf(tabCount));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BROWSER_TABS_ACTIVITY && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("resultRemovedTabIds")) {
                @SuppressWarnings("unchecked")
                List<Integer> removedTabIds = (List<Integer>) data.getSerializableExtra("resultRemovedTabIds");
                TabsAdapter tabsAdapter = this.tabsAdapter;
                ViewPager viewPager = this.viewPager;
                for (Integer tabId : removedTabIds) {
                    // Each removal detaches the adapter, deletes the tab from the map and the
                    // list, detaches and destroys its web view, then reattaches the adapter and
                    // restores the index that was current before. An id with no tab is skipped.
                    int currentItem = viewPager.currentItem;

                    viewPager.setAdapter(null);
                    TabInfo removeTabInfo = tabsAdapter.tabsById.remove(tabId);
                    tabsAdapter.tabs.remove(removeTabInfo);
                    if (removeTabInfo != null) {
                        ViewGroup removedParent = (ViewGroup) removeTabInfo.view.getParent();
                        if (removedParent != null) {
                            removedParent.removeView(removeTabInfo.view);
                        }
                        removeTabInfo.getWebView().stopLoading();
                        removeTabInfo.getWebView().destroy();
                    }
                    tabsAdapter.dataSetObservable.notifyChanged();
                    viewPager.setAdapter(tabsAdapter);

                    viewPager.setCurrentItem(currentItem);
                }

                // Removing every tab leaves one blank tab, so the pager always has a current page.
                if (tabsAdapter.getCount() == 0) {
                    addBlankTab();
                }

                syncAddressBar();

                updateTabCount();
            }

            if (data.hasExtra("resultNewTab") && data.getBooleanExtra("resultNewTab", false)) {
                // With 8 or more tabs open, a request for a new tab shows a toast instead of
                // adding one.
                if (tabsAdapter.getCount() >= 8) {
                    Toast.makeText(getActivity(), getString(R.string.max_tabs), Toast.LENGTH_LONG).show();
                }
                else {
                    addBlankTab();
                }
            }
            else if (data.hasExtra("resultChangedTabId")) {
                int tabId = data.getIntExtra("resultChangedTabId", -1);

                if (tabId != -1) {
                    TabInfo tabInfo = tabsAdapter.getTabById(tabId);
                    // The chosen tab's list index is also kept in pendingTabIndex before it is
                    // selected.
                    pendingTabIndex = tabsAdapter.tabs.indexOf(tabInfo);
                    viewPager.setCurrentItem(pendingTabIndex);
                }
            }
        }
    }

    public final void loadUrlInCurrentTab(String url) {
        int tabIndex = viewPager.currentItem;
        TabInfo tabInfo = tabsAdapter.getTabAt(tabIndex);
        loadUrlInTab(tabInfo.tabId, url);
    }

    private void loadUrlInTab(int tabId, String url) {
        // addHttpPrefix is applied before loading, so text typed without a scheme is given one.
        url = UrlHelper.addHttpPrefix(url);

        TabInfo tabInfo = tabsAdapter.getTabById(tabId);
        if (tabInfo != null) {
            //Force end the start page layout ...
            tabInfo.getStartPageLayout().setVisibility(View.GONE);

            //Force go on this URL ...
            tabInfo.getWebView().loadUrl(url);
        }
    }

    private void clearHistory() {
        PBLog.debug();
        // A one-shot flag in the user preferences. When it is set, every tab's back and forward
        // history is cleared and the flag is reset to false, so the clear runs once per request.
        SharedPreferences userSettings = settings.preferences;
        if (userSettings.getBoolean("com.ixvafen.passwordbox.clear_browser_history", false)) {
            for (TabInfo tab : tabsAdapter.tabs) {
                tab.getWebView().clearHistory();
            }
            userSettings.edit().putBoolean("com.ixvafen.passwordbox.clear_browser_history", false).apply();
        }
    }

    private boolean handledAccountSelected = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tabsAdapter != null) {
            TabsAdapter adapter = tabsAdapter;
            final int count = adapter.tabs.size();
            // Each web view's state is saved under "tab_0", "tab_1" and so on, with the total
            // under "tab_count". For example, three tabs give tab_count 3 and the keys tab_0 to
            // tab_2.
            outState.putInt("tab_count", count);
            for (int i = 0; i < count; i++) {
                WebView webView = adapter.getTabAt(i).getWebView();
                Bundle tabState = new Bundle();
                webView.saveState(tabState);
                outState.putBundle("tab_" + i, tabState);
            }
        }

        if (viewPager != null) {
            outState.putInt(EXTRA_CURRENT_TAB, viewPager.currentItem);
        }

        outState.putBoolean(HANDLED_ACCOUNT_SELECTED, handledAccountSelected);
    }

    private void handleAsset(AssetWrapper assetWrapper) {
        viewPager.setVisibility(View.VISIBLE);
        int tabIndex = viewPager.currentItem;
        TabInfo tabInfo = tabsAdapter.getTabAt(tabIndex);

        // favicon
        if (assetWrapper != null && assetWrapper.getLabel() != null && assetWrapper.getLabel().length() > 0) {
            ImageView faviconImage = (ImageView) tabInfo.view.findViewById(R.id.autoLoginFavicon);
            String imageUrl = assetWrapper.getLabel();
            // A label that does not start with "http" is treated as a site name. Its domain is
            // URL-encoded, falling back to the raw domain if encoding throws, and sent to a
            // favicon lookup address.
            if (imageUrl == null || !imageUrl.startsWith("http")) {
                String domain;
                try {
                    domain = URLEncoder.encode(UrlHelper.getDomain(imageUrl), "UTF-8");
                }
                catch (Exception e) {
                    domain = UrlHelper.getDomain(imageUrl);
                }
                imageUrl = "https://plus.google.com/_/favicon?domain=" + domain;
            }
            // Ion loads the image asynchronously, showing a placeholder until it arrives and a
            // globe icon if the load fails.
            Ion.with(faviconImage).error(R.drawable.ic_globe_18dp).placeholder(R.drawable.favicon_59).load(imageUrl).setCallback(new FavIconFutureCallback());
        }

        // Assets with settings enabled need the master password first. The dialog receives an
        // event carrying 3 and the asset, and handleMasterPasswordConfirmedForBrowserEvent calls
        // autoLogin when it arrives.
        if (assetWrapper.isSettingsEnabled()) {
            Activity activity = getActivity();
            DialogConfirmMasterPasswordFragment dialog = DialogConfirmMasterPasswordFragment.newInstance(activity, assetWrapper, new MasterPasswordConfirmedForBrowserEvent(3, assetWrapper));
            FragmentUtils.showDialog(activity, dialog);
        }
        else {
            autoLogin(assetWrapper);
        }

        // Counted on both paths, even before the password is confirmed. When the service says so,
        // the upgrade dialog shows how many assets remain.
        freemiumService.incrementAssetClickCount();

        if (freemiumService.shouldPromptUpgrade()) {
            int assetsRemaining = freemiumService.getAssetsRemaining();
            PremiumDialogFragment dialog = PremiumDialogFragment.withRemainingAssets(assetsRemaining);
            FragmentUtils.showDialog(getActivity(), dialog);
        }
    }

    private void autoLogin(AssetWrapper assetWrapper) {
        usageTracker.recordVisit(assetWrapper);

        //Need to modify URL with the pb_login param ...
        String url = assetWrapper.getUrl();
        String pbLoginParem = url.contains("?") ? "&pb_login=" : "?pb_login=";
        String idParam = Long.toString(assetWrapper.getAssetId());
        String newUrl = url + pbLoginParem + idParam;

        // The auto-login is registered with the service before the page starts loading.
        userManagementService.registerAutoLogin(assetWrapper.getAssetId());

        loadUrl(newUrl);
    }

    private Handler handler = new Handler();


    private TextWatcher addressWatcher = new TextWatcherAdapter() {
        private boolean pendingSearch = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A search is armed only when the fragment is resumed, the bar was not empty and the
            // edit replaces the whole text from position 0. For example, selecting "a.com" and
            // typing "b" qualifies, while appending a character does not.
            pendingSearch = isResumed() && addressBar.getText().length() != 0 && start == 0 && count == addressBar.getText().length();
        }


        @Override
        public void afterTextChanged(Editable editable) {
            if (pendingSearch == true) {
                // The search screen receives the bar's new text, and the flag is cleared so one
                // replacement opens only one search.
                FragmentUtils.addFragment(getActivity(), SearchFragment.newSearchInstance(getActivity(), editable.toString(), true));
                pendingSearch = false;
            }
        }
    };

    final void syncAddressBar() {
        // Goes through setAddressText, so copying the current tab's URL never triggers the search
        // watcher.
        setAddressText(getCurrentWebView().getUrl());
    }

    @Override
    protected final void onCustomViewCreated(View customView) {
        addressBar = (ReloadableClearableEditText) customView.findViewById(R.id.addressText);
        addressBar.setHint(R.string.addr_search_hint);
        addressBar.addTextChangedListener(addressWatcher);
        addressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Tapping the bar while it is empty opens the search screen with an empty query.
                // The touch is not consumed, so the bar still handles it normally.
                if (event.getAction() == MotionEvent.ACTION_UP && addressBar.getText().length() == 0) {
                    FragmentUtils.addFragment(view.getContext(), SearchFragment.newSearchInstance(view.getContext(), "", true));
                }
                return false;
            }
        });
        addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_NULL (for example the Enter key) loads the typed text in the current
                // tab. Returning false lets the bar go on with its default editor handling.
                if (actionId == EditorInfo.IME_NULL) {
                    String url = v.getText().toString();
                    loadUrlInCurrentTab(url);
                }
                return false;
            }
        });
        addressBar.reloadListener = this;

        View tabsButton = customView.findViewById(R.id.tabsButton);
        tabsButton.setVisibility(View.VISIBLE);
        tabsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshots and titles are saved to the store before the tabs activity opens.
                saveTabSnapshots(view.getContext());
                // Launch intent
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = BrowserTabsActivity.createIntent(activity);
                    // The result comes back to onActivityResult under
                    // REQUEST_CODE_BROWSER_TABS_ACTIVITY.
                    startActivityForResult(intent, REQUEST_CODE_BROWSER_TABS_ACTIVITY);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

        tabCountView = (TextView) customView.findViewById(R.id.tabCount);

        updateTabCount();
    }

    // Methods Start

    private void saveTabSnapshots(Context context) {
        for (TabInfo tab : tabsAdapter.tabs) {

            String snapshotPath = null;
            try {
                // Running out of memory while drawing a snapshot is reported instead of thrown.
                // The tab is then stored with a null snapshot path but its current title and URL.
                snapshotPath = WebViewSnapshotHelper.saveSnapshot(tab.getWebView());
            }
            catch (OutOfMemoryError e) {
                BugSenseHandler.sendException(new Exception("OutOfMemoryError: WebViewSnapshotHelper.saveWebViewSnapshot"));
            }
            BrowserTab tabToUpdate = new BrowserTab(tab.getWebView().getTitle(), snapshotPath, tab.tabId, tab.getWebView().getUrl());

            tabStore.updateTab(tabToUpdate);
        }
    }

    // Methods End


    @Override
    public final void onBookmarkSelected(BookmarkItem bookmarkItem) {
        if (bookmarkItem.getAssetWrapper() != null) {
            AssetWrapper assetWrapper = bookmarkItem.getAssetWrapper();

            // A linked asset with settings enabled needs the master password, just as in
            // handleAsset. Otherwise a visible asset is opened, and a hidden one shows a toast and
            // the asset screen with the current limit state.
            if (assetWrapper.isSettingsEnabled()) {
                Activity activity = getActivity();
                DialogConfirmMasterPasswordFragment dialog = DialogConfirmMasterPasswordFragment.newInstance(activity, assetWrapper, new MasterPasswordConfirmedForBrowserEvent(3, assetWrapper));
                FragmentUtils.showDialog(activity, dialog);
            }
            else {
                AssetWrapper asset = bookmarkItem.getAssetWrapper();

                if (asset != null) {
                    if (asset.isVisible() == true) {
                        handleAsset(asset);
                    }
                    else {
                        Toast.makeText(getActivity(), R.string.asset_limit_reached, Toast.LENGTH_SHORT).show();
                        FragmentUtils.showAsset(getActivity(), asset, freemiumService.isAssetLimitReached());
                    }
                }
            }
        }
        else {
            // Bookmarks without an asset just load their URL in the current tab.
            loadUrl(bookmarkItem.getUrl());
        }
    }

    private void refreshBookmarks() {
        TabsAdapter adapter = tabsAdapter;
        List<BookmarkItem> bookmarks = securedItemsService.getBookmarkItems();
        for (TabInfo tab : adapter.tabs) {
            // Only start pages currently visible are refreshed; the bookmark menu item loads fresh
            // bookmarks into a hidden one when it shows it.
            if (tab.getStartPageLayout().getVisibility() == View.VISIBLE) {
                tab.getStartPageLayout().setBookmarks(bookmarks);
            }
        }
    }

    @Subscribe
    public void handleClearBrowserHistoryRequestEvent(ClearBrowserHistoryRequestEvent event) {
        clearHistory();
    }

    @Subscribe
    public void handleBookmarkUpdateRequestEvent(BookmarkUpdateRequestEvent event) {
        refreshBookmarks();
    }

    @Subscribe
    public void handleCreateAssetEvent(CreateAssetEvent event) {
        // Only successful creates and updates refresh the bookmarks, whereas deletes refresh
        // whatever their outcome.
        if (event.state == CreateAssetEvent.State.SUCCESS) {
            refreshBookmarks();
        }
    }

    @Subscribe
    public void handleUpdateAssetEvent(UpdateAssetEvent event) {
        if (event.state == UpdateAssetEvent.State.SUCCESS) {
            refreshBookmarks();
        }
    }

    @Subscribe
    public void handleDeleteAssetEvent(DeleteAssetEvent event) {
        refreshBookmarks();
    }
}
