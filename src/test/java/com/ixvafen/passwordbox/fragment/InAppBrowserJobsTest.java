/*
 * Drives the in-app browser end to end under Robolectric, checking views and what the
 * StandInBackend server records or stores. Each test signs in as one shared member, opens the
 * drawer's browser row, then works the start page, address bar, tab switcher, browser menu and
 * bookmark screens. account() creates that member and one saved password once, keeping the manager
 * in static fields. noBookmarks() runs before each test and deletes every document, so only the
 * bookmarks a test makes exist. Helpers such as open() and js() poll through AppDriver.await until
 * the page reaches the awaited state.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.Document;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.AppDriver;
import com.ixvafen.passwordbox.AppGraph;
import com.ixvafen.passwordbox.MainActivity;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.otto.event.DataLoadedEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.data.BrowserTabStore;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.ui.ViewPager;
import com.ixvafen.passwordbox.ui.browser.BrowserTabsActivity;
import com.ixvafen.passwordbox.ui.browser.TabInfo;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixvafen.passwordbox.AppDriver.alert;
import static com.ixvafen.passwordbox.AppDriver.text;
import static com.ixvafen.passwordbox.AppDriver.type;
import static com.ixvafen.passwordbox.AppGraph.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app browser, from the launcher activity as the manifest declares it: the signed-in member
 * opens the browser from the drawer; pages come from the stand-in server's site (/site/login) and
 * run in the WebView stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserJobsTest {

    /**
     * These are static so account() can make the member, its manager and the saved password's id
     * once for all tests in the class. A non-null account marks that this work is done.
     */
    private static String account;
    /**
     * Logged in as the shared member. Tests use it to create and delete documents on the backend
     * directly, without the UI.
     */
    private static PBManager manager;
    private static long siteAssetId;

    /**
     * Provided by the WebView shadow, which closes the WebViews a test opened once the test ends.
     */
    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    /**
     * JUnit makes a new instance for each test, so each test gets its own AppDriver for signing
     * in, finding screens and polling.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void aUrlTypedInTheAddressBarOpensInTheTab() throws Exception {
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);
        // A new tab shows the start page until an address has loaded.
        assertEquals(View.VISIBLE, tab(browser).getStartPageLayout().getVisibility());

        open(main, browser, site());
        // The title is polled because the page loads asynchronously.
        driver.await("the page's title", () -> "Example site".equals(current(browser).getTitle()));
        assertEquals(site(), text(main, R.id.addressText));
        assertEquals(View.GONE, tab(browser).getStartPageLayout().getVisibility());
        assertEquals(View.VISIBLE, current(browser).getVisibility());
    }

    @Test
    public void tabsAreOpenedSwitchedAndClosedInTheTabSwitcher() throws Exception {
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);
        open(main, browser, site());
        WebView first = current(browser);

        // The new-tab button returns to MainActivity with a second, blank tab current, which still
        // shows the start page.
        AppDriver.tap(tabSwitcher(main), R.id.btn_bta_new_tab);
        driver.shown(MainActivity.class);
        assertEquals("2", text(main, R.id.tabCount));
        assertNull("a blank tab", current(browser).getUrl());
        assertEquals(View.VISIBLE, tab(browser).getStartPageLayout().getVisibility());

        ListView previews = (ListView) tabSwitcher(main).findViewById(R.id.lv_bta_webview_tabs);
        // Row 0 of the switcher list is a header, so the first tab's preview sits at position 1.
        View firstPreview = previews.getAdapter().getView(1, null, previews); // after the header
        assertEquals("Example site", text(firstPreview, R.id.tab_preview_tv));
        // Tapping the preview switches back to the first tab. assertSame proves the same WebView
        // is reused.
        previews.performItemClick(firstPreview, 1, previews.getAdapter().getItemId(1));
        driver.shown(MainActivity.class);
        assertSame(first, current(browser));
        assertEquals(site(), text(main, R.id.addressText));

        BrowserTabsActivity tabs = tabSwitcher(main);
        previews = (ListView) tabs.findViewById(R.id.lv_bta_webview_tabs);
        // A click on the preview's tab_preview_rl closes that tab. The adapter's count is the
        // previews plus two other rows, so one preview remains.
        previews.getAdapter().getView(1, null, previews).findViewById(R.id.tab_preview_rl).performClick();
        assertEquals("one preview left", 1, previews.getAdapter().getCount() - 2);
        tabs.onBackPressed();
        driver.shown(MainActivity.class);
        assertEquals("1", text(main, R.id.tabCount));
        assertNull(current(browser).getUrl());
        // BrowserTabStore's tab list has also dropped the closed tab.
        assertEquals(1, get(BrowserTabStore.class).getBrowserTabList().size());
    }

    @Test
    public void aSavedPasswordsSiteOpensAndTheContentScriptLogsInWithIt() throws Exception {
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);
        // The shared server keeps records from earlier tests. Only records from this index on come
        // from this test.
        int logins = StandInBackend.server().records("site_login").size();

        // A touch on the empty address bar opens the search, where the site's name is typed.
        TextView addressBar = (TextView) main.findViewById(R.id.addressText);
        addressBar.setText("");
        // The DOWN and UP are sent at the same time and point, as a tap.
        long now = SystemClock.uptimeMillis();
        addressBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        addressBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        SearchFragment search = driver.screen(main, SearchFragment.class);
        type(main, R.id.searchText, "Example");
        ListView results = (ListView) search.getView().findViewById(R.id.results);
        // Row 1 is tapped as the found account, so the wait is for more than two rows.
        driver.await("the account found", () -> results.getCount() > 2);
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);

        // The content script posts the login to the site. The record at index logins is the first
        // one this test caused.
        driver.await("the login posted", () -> StandInBackend.server().records("site_login").size() > logins);
        JsonObject login = StandInBackend.server().records("site_login").get(logins).getAsJsonObject();
        // ann and pa55 word are the login and password that account() saved, encrypted, for this
        // site. So the script filled in the stored login, decrypted.
        assertEquals("ann", login.get("username").getAsString());
        assertEquals("pa55 word", login.get("password").getAsString());
        driver.await("the page signed in", () -> "Welcome".equals(current(browser).getTitle()));
        driver.await("the connecting banner hidden", () -> main.findViewById(R.id.connectingLayout).getVisibility() == View.GONE);

        // The browser's menu fills in the login of the page's site again.
        menuItem(main, browser, R.id.overflow_menu_fill_in);
        // Filling in again adds a second record, at index logins + 1.
        driver.await("the login posted again", () -> StandInBackend.server().records("site_login").size() > logins + 1);
        assertEquals("ann", StandInBackend.server().records("site_login").get(logins + 1).getAsJsonObject().get("username").getAsString());
    }

    @Test
    public void theMenuKeyOpensTheBrowsersMenuWhichAddsThePageToTheStartPage() throws Exception {
        // Made before sign-in so the start page loads it. After the favorite item adds the page,
        // two documents are awaited.
        bookmark("Docs site", "https://docs.example/start", null);
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);
        open(main, browser, site());

        menuItem(main, browser, R.id.overflow_menu_favorite);
        driver.await("the bookmark stored", () -> documents().size() == 2);
        // The options menu's bookmarkMenuItem is selected next. The grid then lists the earlier
        // bookmark, the page's new one, and the add cell last.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.bookmarkMenuItem));
        assertEquals(Arrays.asList("Docs site", "Example site", "+"), cells(browser));
        assertEquals(site(), ((BookmarkItem) grid(browser).getAdapter().getItem(1)).getUrl());
    }

    @Test
    public void theMenuSharesThePageOpensItInTheDevicesBrowserAndCopiesItsLink() throws Exception {
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);
        // Earlier started activities are cleared so the null check below sees only what the first
        // menu tap starts.
        shadowOf(main).clearNextStartedActivities();
        menuItem(main, browser, R.id.overflow_menu_open_in); // the start page has no page to open
        assertNull(shadowOf(main).getNextStartedActivity());
        open(main, browser, site());

        menuItem(main, browser, R.id.overflow_menu_send_icon);
        // Share wraps an ACTION_SEND intent in a chooser, with the page's address as EXTRA_TEXT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(site(), share.getStringExtra(Intent.EXTRA_TEXT));

        menuItem(main, browser, R.id.overflow_menu_open_in);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(site(), view.getDataString());

        menuItem(main, browser, R.id.overflow_menu_copy_link);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item holds the copied address.
        assertEquals(site(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aLoginTypedInAPageIsOfferedForSavingAndStored() throws Exception {
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);
        open(main, browser, site());

        signInOnThePage(browser, "bob", "s3cret word");
        // The offer is an element that the page's script adds. evaluateJavascript returns values
        // as JSON, so the check compares against the string true.
        driver.await("the offer", () -> "true".equals(js(current(browser), "document.getElementById('passwordbox-save-offer') !== null")));
        // textContent comes back JSON-quoted, so the expected text keeps its quotes. The two
        // button labels follow the sentence with no spaces.
        assertEquals("\"Save the login bob for 127.0.0.1 in Password Vault?SaveNot now\"",
                js(current(browser), "document.getElementById('passwordbox-save-offer').textContent"));
        js(current(browser), "document.getElementById('passwordbox-save-offer-save').click()");

        // After Save, the app's auto-save banner shows. The login is then stored as an asset named
        // for the page's host.
        driver.await("the auto-save banner", () -> main.findViewById(R.id.autoSaveLayout).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.auto_save).toLowerCase(), text(main, R.id.autoSaveLabel));
        // The stored asset is polled for in PBCommunication's assets until it appears.
        driver.await("the login stored", () -> saved("bob") != null);
        assertEquals(site(), saved("bob").getUrl());
        assertEquals("127.0.0.1", saved("bob").asset.name);
    }

    @Test
    public void clearingTheBrowsingHistoryLeavesNoPageToGoBackTo() throws Exception {
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);
        open(main, browser, site());
        signInOnThePage(browser, "carol", "pass word");
        // The form's button leads to a second page, so the WebView has a page to go back to.
        driver.await("the next page", () -> "Welcome".equals(current(browser).getTitle()));
        assertTrue(current(browser).canGoBack());

        // The clear-history preference opens ClearBrowserHistoryFragment, whose progress dialog
        // shows until clearing ends.
        driver.tapPreference(driver.settings(main), "pref_clear_browsing_history");
        ClearBrowserHistoryFragment clear = driver.screen(main, ClearBrowserHistoryFragment.class);
        driver.await("the history cleared", () -> !clear.progressDialog.isShowing());
        // Clearing sets a flag in shared preferences. The tab's back history is checked only after
        // the browser is shown again.
        assertTrue(get(SharedPreferencesHelper.class).preferences.getBoolean("com.ixvafen.passwordbox.clear_browser_history", false));
        main.onBackPressed();
        driver.screen(main, SettingsFragment.class);

        BrowserFragment reopened = browser(main);
        assertEquals("the tab is kept", site(), current(reopened).getUrl());
        assertFalse(current(reopened).canGoBack());
        // Once the browser is shown again, the flag is false, the page is kept and its back
        // history is gone.
        assertFalse("cleared once", get(SharedPreferencesHelper.class).preferences.getBoolean("com.ixvafen.passwordbox.clear_browser_history", false));
    }

    @Test
    public void theStartPageShowsTheBookmarksAndOneOpensItsSite() throws Exception {
        // One bookmark has an address. The other is tied to the saved password by assetId and has
        // an empty url. The grid shows both by title.
        bookmark("Example login page", site(), null);
        bookmark("Example site", "", siteAssetId);
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);

        assertEquals(Arrays.asList("Example login page", "Example site", "+"), cells(browser));
        // With bookmarks present, bookmarkedSitesPanel is hidden. The next test shows it visible
        // when there are none.
        assertEquals(View.GONE, tab(browser).getStartPageLayout().findViewById(R.id.bookmarkedSitesPanel).getVisibility());
        GridView grid = grid(browser);
        // Tapping cell 0 opens its address in the current tab and hides the start page.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        driver.await("the page", () -> site().equals(current(browser).getUrl()) && "Example site".equals(current(browser).getTitle()));
        assertEquals(View.GONE, tab(browser).getStartPageLayout().getVisibility());
    }

    @Test
    public void withNoBookmarksTheStartPageSuggestsSitesWhichAddingABookmarkKeeps() throws Exception {
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);
        // With no bookmarks the grid holds suggested sites. Only the first two are checked.
        assertEquals(Arrays.asList("Facebook", "Gmail"), cells(browser).subList(0, 2));
        assertEquals(View.VISIBLE, tab(browser).getStartPageLayout().findViewById(R.id.bookmarkedSitesPanel).getVisibility());

        // Only the add screen is opened here, yet eight documents are then on the server.
        addBookmark(main, browser);
        assertEquals(8, documents().size());
    }

    @Test
    public void aBookmarkIsAddedFromASavedAccount() throws Exception {
        bookmark("Example login page", site(), null);
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);

        AddBookmarkTabFragment add = addBookmark(main, browser);
        ListView rows = ((StickyListHeadersListView) add.getView().findViewById(R.id.bookmark_asset_list_view)).getWrappedList();
        int row = 0;
        // Rows are scanned until an item id equals the saved password's id.
        while (rows.getAdapter().getItemId(row) != siteAssetId) {
            row++;
        }
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, siteAssetId);
        // assetIds holds ids as strings, hence Long.toString.
        driver.await("the account marked", () -> add.bookmarkAdapter.assetIds.contains(Long.toString(siteAssetId)));
        // Back returns to the browser. Its grid then shows the marked account after the bookmark
        // made above.
        main.onBackPressed();

        driver.await("the browser", () -> FragmentUtils.getVisibleFragment(main) == browser);
        assertEquals(Arrays.asList("Example login page", "Example site", "+"), cells(browser));
        // The new cell refers to the account by assetId, not by an address.
        assertEquals(Long.toString(siteAssetId), ((BookmarkItem) grid(browser).getAdapter().getItem(1)).getAssetId());
    }

    @Test
    public void aBookmarkIsAddedFromAWebAddress() throws Exception {
        bookmark("Example login page", site(), null);
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);

        addUrl(main, addBookmark(main, browser), "Docs site", "https://docs.example/start");

        driver.await("the browser", () -> FragmentUtils.getVisibleFragment(main) == browser);
        // The bookmark added by web address comes first, ahead of the one made before sign-in.
        assertEquals(Arrays.asList("Docs site", "Example login page", "+"), cells(browser));
        assertEquals("https://docs.example/start", ((BookmarkItem) grid(browser).getAdapter().getItem(0)).getUrl());
    }

    @Test
    public void aBookmarkIsEditedThenDeleted() throws Exception {
        bookmark("Example login page", site(), null);
        bookmark("Docs site", "https://docs.example/start", null);
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);

        // Cell 0 is the Docs site bookmark here, as the editor's title below confirms.
        longPressCell(browser, "Edit");
        AddBookmarkUrlFragment editor = driver.screen(main, AddBookmarkUrlFragment.class);
        assertEquals("Docs site", text(main, R.id.add_bookmark_url_title));
        type(main, R.id.add_bookmark_url_title, "Documentation");
        // Recording starts before Save so that it catches the DataLoadedEvent from the reload the
        // edit causes.
        AppGraph.Recorder reloads = AppGraph.record();
        editor.getView().findViewById(R.id.splitactionbar_button).performClick();
        driver.await("the browser", () -> FragmentUtils.getVisibleFragment(main) == browser);
        assertEquals(Arrays.asList("Documentation", "Example login page", "+"), cells(browser));
        // a person deletes after the items the edit reloads have come back, not while they are on their way
        driver.await("the items reloaded", () -> reloads.last(DataLoadedEvent.class) != null);

        longPressCell(browser, "Delete");
        driver.await("the bookmark deleted", () -> cells(browser).equals(Arrays.asList("Example login page", "+")));
        driver.await("and on the server", () -> documents().size() == 1);

        // deleted on another device first: the refused delete still ends the progress indicator
        StandInBackend.await(manager.documents().deleteDocument(documents().get(0)));
        // A new recorder, so last() sees only the progress events of this delete.
        AppGraph.Recorder progress = AppGraph.record();
        longPressCell(browser, "Delete");
        // The refused delete ends with the generic error toast.
        driver.await("the refusal", () -> main.getString(R.string.toast_something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ServiceProgressIndicatorEvent$State.FINISHED, progress.last(ServiceProgressIndicatorEvent.class).state);
    }

    @Test
    public void aBookmarkTitleUnderFourLettersOrAMalformedWebAddressIsRefused() throws Exception {
        bookmark("Example login page", site(), null);
        MainActivity main = signedIn();
        BrowserFragment browser = browser(main);
        AddBookmarkTabFragment add = addBookmark(main, browser);

        // The three-letter title brings the minimum-characters alert. The screen stays open, so
        // the next attempt reuses it and its malformed address brings the URL alert.
        addUrl(main, add, "Doc", "https://docs.example/start");
        assertEquals(main.getString(R.string.password_validation_error_min_chars), alert());
        addUrl(main, add, "Docs site", "docs example");
        assertEquals(main.getString(R.string.password_validation_error_url), alert());

        main.onBackPressed();
        driver.await("the browser", () -> FragmentUtils.getVisibleFragment(main) == browser);
        // Nothing was stored: the grid and the server still hold only the bookmark made above.
        assertEquals(Arrays.asList("Example login page", "+"), cells(browser));
        assertEquals(1, documents().size());
    }

    /** The browser's start page, its first grid: the title of each cell, "+" for the add cell. */
    private static List<String> cells(BrowserFragment browser) {
        List<String> cells = new ArrayList<>();
        GridView grid = grid(browser);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            BookmarkItem item = (BookmarkItem) grid.getAdapter().getItem(i);
            // The add cell is matched by identity with the shared DUMMY_BOOKMARK_ADD item.
            cells.add(item == BookmarkItem.DUMMY_BOOKMARK_ADD ? "+" : item.getUniqueTitle());
        }
        return cells;
    }

    private static GridView grid(BrowserFragment browser) {
        return (GridView) tab(browser).getStartPageLayout().findViewById(R.id.startpageswitchview_gridview01);
    }

    /** A long press on the first cell, then the item of the menu it shows. */
    private static void longPressCell(BrowserFragment browser, String item) {
        GridView grid = grid(browser);
        // The long-click listener is called directly for cell 0. The latest AlertDialog is then
        // taken as the menu it opened.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // The item's position is looked up by text in bookmark_long_press_menu. For example,
        // Delete is found at its index there and tapped at that row of the dialog list.
        int i = Arrays.asList(main(browser).getResources().getStringArray(R.array.bookmark_long_press_menu)).indexOf(item);
        items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
    }

    private static MainActivity main(BrowserFragment browser) {
        return (MainActivity) browser.getActivity();
    }

    /** The add cell of the start page opens the screen to add bookmarks. */
    private AddBookmarkTabFragment addBookmark(MainActivity main, BrowserFragment browser) throws Exception {
        GridView grid = grid(browser);
        // The add cell is found by its "+" label, since its index depends on how many bookmarks
        // there are.
        int add = cells(browser).indexOf("+");
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        return driver.screen(main, AddBookmarkTabFragment.class);
    }

    /** The web address tab of the screen to add bookmarks, filled in and saved. */
    private static void addUrl(MainActivity main, AddBookmarkTabFragment add, String title, String url) {
        ((TabHost) add.getView().findViewById(R.id.bookmark_tabhost)).setCurrentTabByTag("tab_add_url");
        // These fields belong to the tab_add_url tab chosen above. splitactionbar_button then
        // saves.
        type(main, R.id.bookmark_add_url_title, title);
        type(main, R.id.bookmark_add_url_url, url);
        AppDriver.tap(main, R.id.splitactionbar_button);
    }

    /**
     * The menu key, pressed on the main screen as a device sends it (a moment after the browser's
     * menu last closed), opens the browser's menu; then its item is tapped.
     */
    private static void menuItem(MainActivity main, BrowserFragment browser, int item) throws Exception {
        // The pause comes before the key, so calls made back to back do not press it right after
        // the menu closed.
        Thread.sleep(250);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The menu key on MainActivity must open the fragment's menuPopup, and tapping an item
        // must close it again.
        assertTrue(browser.menuPopup.isShowing());
        browser.menuPopup.getContentView().findViewById(item).performClick();
        assertFalse(browser.menuPopup.isShowing());
    }

    /** The member types a login into the site's page and taps its button. */
    private void signInOnThePage(BrowserFragment browser, String username, String password) throws Exception {
        // The page's content script sets window.passwordboxContentScript. Waiting for it ensures
        // the script is loaded before the form is filled and submitted.
        driver.await("the content script", () -> "true".equals(js(current(browser), "window.passwordboxContentScript === true")));
        js(current(browser), "document.getElementsByName('username')[0].value = '" + username + "';"
                + "document.getElementsByName('password')[0].value = '" + password + "';"
                + "document.getElementsByTagName('button')[0].click()");
    }

    /** The saved password of the app with this login, or null. */
    private static AssetWrapper saved(String login) {
        // Returns the first asset with that login, or null until the app has it.
        for (AssetWrapper asset : get(PBCommunication.class).getAssets()) {
            if (login.equals(asset.asset.login)) {
                return asset;
            }
        }
        return null;
    }

    /** The page's value of the script (as JSON), as the WebView hands it back. */
    private String js(WebView webView, String script) throws Exception {
        // A one-slot array lets the callback store its value. The callback arrives later, so the
        // slot is polled until it is set.
        String[] result = new String[1];
        webView.evaluateJavascript(script, value -> result[0] = value);
        driver.await("the script's value", () -> result[0] != null);
        return result[0];
    }

    /** Types the address into the address bar and presses Enter. */
    private void open(MainActivity main, BrowserFragment browser, String url) throws Exception {
        TextView addressBar = (TextView) main.findViewById(R.id.addressText);
        addressBar.setText(url);
        addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The wait ends only when the WebView reports the address, the title is no longer
        // about:blank and the toolbar progress bar is gone.
        driver.await(url, () -> url.equals(current(browser).getUrl()) && !"about:blank".equals(current(browser).getTitle())
                && main.findViewById(R.id.toolBarProgressBar).getVisibility() == View.GONE);
    }

    /** The tabs button of the address bar. */
    private BrowserTabsActivity tabSwitcher(MainActivity main) throws Exception {
        AppDriver.tap(main, R.id.tabsButton);
        return driver.shown(BrowserTabsActivity.class);
    }

    private static TabInfo tab(BrowserFragment browser) {
        // The current tab is the one at the pager's currentItem.
        return browser.tabsAdapter.getTabAt(((ViewPager) browser.getView().findViewById(R.id.browserPager)).currentItem);
    }

    private static WebView current(BrowserFragment browser) {
        return tab(browser).getWebView();
    }

    private static String site() throws Exception {
        // server() starts the server on first use. The site's page is served at /site/login on it.
        return StandInBackend.server().url() + "/site/login";
    }

    /** A member of the stand-in backend with one saved password, "Example site" for the site's page (made once). */
    private static synchronized String account() throws Exception {
        // synchronized, with account as the made-once flag, keeps a second call from creating
        // another member.
        if (account == null) {
            manager = StandInBackend.newAccount();
            SiteAsset asset = new SiteAsset(site());
            // Only the encrypted password is sent. It is encrypted with the member's content
            // encryption key from cek().
            asset.setPasswordK(SimpleCryptoUtils.encryptData("pa55 word", cek()));
            // The id is kept for the bookmarks and rows that refer to this saved password.
            siteAssetId = StandInBackend.await(manager.assets().createAsset(asset)).getId();
            account = manager.getDelegate().getCurrentAccountState().getMember().getEmail();
        }
        return account;
    }

    private static String cek() {
        // Hex form of the logged-in member's content encryption key, used to encrypt the bookmarks
        // and password these tests store.
        return manager.getDelegate().getCurrentAccountState().getKeyMaterial().getContentEncryptionKeyAsHexString();
    }

    /** Each test starts with the bookmarks it makes. */
    @Before
    public void noBookmarks() throws Exception {
        account();
        // documents() returns a new list, so deleting does not change the list being walked.
        for (Document document : documents()) {
            StandInBackend.await(manager.documents().deleteDocument(document));
        }
    }

    private static List<Document> documents() {
        // The map's values are copied into a new list.
        return new ArrayList<>(StandInBackend.await(manager.documents().getDocuments(true)).values());
    }

    /** A bookmark of the start page (of the saved password when assetId is set), as the app stores it. */
    private static void bookmark(String title, String url, Long assetId) throws Exception {
        JsonObject content = new JsonObject();
        content.addProperty("title", title);
        content.addProperty("url", url);
        content.addProperty("sortOrder", 0);
        if (assetId != null) {
            // assetId is stored as a string, like the ids in assetIds.
            content.addProperty("assetId", Long.toString(assetId));
        }
        // itemClass PBBookmark marks the content as a bookmark. The whole object is then encrypted
        // with cek() before upload.
        content.addProperty("itemClass", "PBBookmark");
        StandInBackend.await(manager.documents().createDocument(new Bookmark(SimpleCryptoUtils.encryptData(content.toString(), cek()))));
    }

    /** The SDK's document has no kind and its content no setter; the backend keeps what it is sent. */
    @SuppressWarnings("unused")
    private static final class Bookmark extends Document {
        /**
         * Only Gson reads these fields when sending the document, hence the suppressed unused
         * warning.
         */
        final String kind = "bookmark";
        final String updated_at = "2026-01-01T00:00:00Z";

        Bookmark(String content) throws Exception {
            // Reflection writes the encrypted text into Document's content field. setAccessible
            // allows the write whatever the field's access. If the field were renamed,
            // getDeclaredField would throw NoSuchFieldException.
            Field field = Document.class.getDeclaredField("content");
            field.setAccessible(true);
            field.set(this, content);
        }
    }

    /** The SDK's asset has no name or address; the backend keeps what it is sent (Gson sends these too). */
    @SuppressWarnings("unused")
    private static final class SiteAsset extends Asset {
        final String name = "Example site";
        final String url;
        final String domain = "127.0.0.1";
        final String login = "ann";

        SiteAsset(String url) {
            this.url = url;
        }
    }

    /**
     * Signs in through the UI as the shared member, creating it on first use.
     */
    private MainActivity signedIn() throws Exception {
        return driver.signedIn(account(), StandInBackend.PASSWORD);
    }

    /** The drawer's browser row. */
    private BrowserFragment browser(MainActivity main) throws Exception {
        // Row 1 of the drawer is the browser's row. screen() returns the BrowserFragment it shows.
        driver.openRow(main, 1);
        return driver.screen(main, BrowserFragment.class);
    }
}
