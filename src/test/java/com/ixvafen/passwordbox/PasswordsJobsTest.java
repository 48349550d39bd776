/*
 * Drives the app end to end under Robolectric as a user would, and checks both the views and what
 * StandInBackend's server stored. Each test signs in through AppDriver and waits for the site
 * tiles. It then taps tiles, dialog rows, menu items and fields. It waits with idle or app.await
 * before reading any view that depends on background work. The static member built by java() is
 * shared by every test that calls signedIn() with no arguments. Tests that add assets to it use
 * names outside SITES, and known() filters the grid down to SITES so extra tiles never disturb the
 * order checks.
 */
package com.ixvafen.passwordbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.data.SuggestionDatabase;
import com.ixvafen.passwordbox.fragment.AccountsFragment;
import com.ixvafen.passwordbox.fragment.BrowserFragment;
import com.ixvafen.passwordbox.fragment.DialogConfirmMasterPasswordFragment;
import com.ixvafen.passwordbox.fragment.EditAccountFragment;
import com.ixvafen.passwordbox.fragment.MyPasswordsFragment;
import com.ixvafen.passwordbox.fragment.SearchFragment;
import com.ixvafen.passwordbox.fragment.SharePasswordEditFragment;
import com.ixvafen.passwordbox.fragment.SharePasswordFragment;
import com.ixvafen.passwordbox.fragment.SuggestionsFragment;
import com.ixvafen.passwordbox.model.Website;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.AccountSplitActionbar;
import com.ixvafen.passwordbox.ui.freemium.PremiumDialogFragment;
import com.ixvafen.passwordbox.ui.generator.PasswordGeneratorActivity;
import com.ixvafen.passwordbox.ui.generator.PasswordGeneratorPrefActivity;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixvafen.passwordbox.AppDriver.text;
import static com.ixvafen.passwordbox.AppDriver.type;
import static com.ixvafen.passwordbox.AppGraph.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The passwords screens, from the launcher activity and sign-in as the program joins them: the
 * list of the saved passwords by site, the editor (add, open, reveal, copy, edit, delete, the
 * master password re-prompt), the accounts of a site, search, suggestions, the generator, sharing
 * and the free plan's limit, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordsJobsTest {

    /** Sites of the account, by name: they sort the same by name and by domain. */
    private static final List<String> SITES = Arrays.asList("Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf");
    /**
     * Shared member, null until java() first runs. It is static because JUnit builds a new test
     * instance for each test method, and the member must outlive them.
     */
    private static PBManager java;

    /**
     * JUnit rule from ShadowWebViewStandIn that wraps each test.
     */
    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    /**
     * One driver per test instance, so each test method gets its own AppDriver.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void theListShowsThePasswordsBySiteInGridAndListModeSortedByEachCriterion() throws Exception {
        MainActivity main = signedIn();
        // The grid also holds Mail and tiles added by other tests; known() keeps only SITES in
        // grid order, so the default order must equal SITES.
        assertEquals(SITES, known(groupsShown(main)));
        // Both Mail assets share a single AssetGroup tile, so its size is 2.
        assertEquals("the two accounts of the mail site in one tile", 2, group(main, "Mail").size());

        // Delta is opened twice and Bravo once, Bravo last. Most visited is Delta (2), then Bravo
        // (1), then the rest by name. Latest visit is Bravo, then Delta, then the rest.
        openInDeviceBrowser(main, "Delta");
        openInDeviceBrowser(main, "Delta");
        openInDeviceBrowser(main, "Bravo");
        sortBy(main, "Alphabetical");
        assertEquals(SITES, known(groupsShown(main)));
        // The message bar shows the chosen criterion in capitals.
        assertEquals("ALPHABETICAL", text(main, R.id.message_text));
        sortBy(main, "Most visited");
        assertEquals(Arrays.asList("Delta", "Bravo", "Alpha", "Charlie", "Echo", "Foxtrot", "Golf"), known(groupsShown(main)));
        sortBy(main, "Latest visit");
        assertEquals(Arrays.asList("Bravo", "Delta", "Alpha", "Charlie", "Echo", "Foxtrot", "Golf"), known(groupsShown(main)));

        tap(main, R.id.toggle_list_view);
        assertEquals(View.GONE, main.findViewById(R.id.group_grid).getVisibility());
        // In list mode the assets come from the sticky-header list's adapter, not the grid.
        android.widget.ListAdapter list = ((StickyListHeadersListView) main.findViewById(R.id.asset_list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            AssetWrapper asset = (AssetWrapper) list.getItem(i);
            // Rows without an asset are skipped; only rows with one give a "name login" entry.
            if (asset.asset != null) {
                rows.add(asset.asset.name + " " + asset.asset.login);
            }
        }
        // containsAll rather than equality, because assets other tests add may also appear.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Mail ann", "Mail bob", "Alpha ann")));
        assertEquals(app().getString(R.string.fragment_selection_all_assets), text(main, R.id.message_text));
        tap(main, R.id.toggle_grid_view);
        assertEquals(View.VISIBLE, main.findViewById(R.id.group_grid).getVisibility());
    }

    @Test
    public void aPasswordIsOpenedRevealedAndCopied() throws Exception {
        openEditor(signedIn(), "Alpha", "alpha pass");
        // the screen turns: Android builds the activity and the editor again from their saved state
        MainActivity main = (MainActivity) app.activities.turn();
        // After the rebuild, the view must be read again through the new activity until the
        // decrypted password is back.
        app.await("the password shown again", () -> text(main, R.id.account_password_edit).equals("alpha pass"));
        TextView password = main.findViewById(R.id.account_password_edit);
        // A non-null transformation method means the field is masked; after the toggle it must be
        // null, which means shown in clear.
        assertTrue("masked", password.getTransformationMethod() != null);

        tap(main, R.id.edit_account_toggle_password);
        assertNull("shown", password.getTransformationMethod());
        tap(main, R.id.edit_account_copy_password);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the plain password as the first clip item.
        assertEquals("alpha pass", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        assertEquals(app().getString(R.string.copy_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordIsAddedFromABlankFormWithTheDefaultUsernameAndAnEmptySiteOrPasswordIsRefused() throws Exception {
        MainActivity main = signedIn();
        // The typed name becomes the title. The URL stays empty, and the username defaults to the
        // signed-in member's email.
        addTyped(main, "Notes");
        assertEquals("Notes", text(main, R.id.account_title_edit));
        assertEquals("", text(main, R.id.account_url_edit));
        assertEquals("the default username: the account's email", email(java), text(main, R.id.account_username_edit));

        type(main, R.id.account_password_edit, "n0tes pass");
        save(main);
        // With a password but no URL, saving shows the invalid_url alert. alert() closes it so the
        // next save can show its own.
        assertEquals(app().getString(R.string.invalid_url), alert());
        type(main, R.id.account_url_edit, "notes.example");
        type(main, R.id.account_password_edit, "");
        save(main);
        // With a URL but an empty password, the missing-fields alert appears instead.
        assertEquals(app().getString(R.string.one_or_more_is_missing), alert());
        // Neither refused save reached the server.
        assertNull("nothing stored", serverAsset(java, "Notes"));

        type(main, R.id.account_password_edit, "n0tes pass");
        saved(main, "Notes", "http://notes.example", "n0tes pass");
        assertEquals(app().getString(R.string.account_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordIsAddedFromASuggestedSite() throws Exception {
        // Seeds the suggestion database before sign-in. Rows are written inside a transaction that
        // is marked successful before it is closed.
        SuggestionDatabase suggestions = SuggestionDatabase.getInstance(app());
        DatabaseUtils.InsertHelper rows = suggestions.openTransaction();
        suggestions.insertSuggestion(rows, "Lima Mail", "lima.example", "lima.example", "", "https://lima.example/login", 1);
        suggestions.setTransactionSuccessful();
        suggestions.closeTransaction();
        MainActivity main = signedIn();
        TextView name = newPasswordSearch(main);
        name.setText("lima");
        ListView found = main.findViewById(R.id.suggestion_list);
        // Footer views are subtracted. Position 0 is the typed text and position 1 the seeded
        // site.
        assertEquals("the typed text, then the site", 2, found.getAdapter().getCount() - found.getFooterViewsCount());
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);

        app.screen(main, EditAccountFragment.class);
        assertEquals("Lima Mail", text(main, R.id.account_title_edit));
        assertEquals(email(java), text(main, R.id.account_username_edit));
        type(main, R.id.account_password_edit, "l1ma pass");
        // The stored URL is the suggestion's login address, not its domain.
        saved(main, "Lima Mail", "https://lima.example/login", "l1ma pass");
    }

    @Test
    public void aPasswordIsEdited() throws Exception {
        create(java(), "Hotel", "ann", "hotel pass");
        MainActivity main = signedIn();
        openEditor(main, "Hotel", "hotel pass");

        type(main, R.id.account_title_edit, "Hotel 2");
        type(main, R.id.account_username_edit, "ann2");
        type(main, R.id.account_password_edit, "hotel pass 2");
        // The URL field is never edited, so the derived address must survive the save.
        saved(main, "Hotel 2", "https://hotel.example/login", "hotel pass 2");
        assertEquals("ann2", serverAsset(java, "Hotel 2").get("login").getAsString());
        // Renaming moves the asset to the new tile; no tile keeps the old name.
        assertFalse(groupsShown(main).contains("Hotel"));
    }

    @Test
    public void aPasswordIsDeleted() throws Exception {
        create(java(), "India", "ann", "india pass");
        MainActivity main = signedIn();
        openEditor(main, "India", "india pass");
        // The action bar's left button deletes. performClick returns true only if a listener
        // handled the click.
        assertTrue(((AccountSplitActionbar) main.findViewById(R.id.account_actionbar_layout)).leftButton.performClick());
        // Confirms in the delete dialog.
        dialogRow(R.id.delete_yes);

        app.await("gone", () -> FragmentUtils.getVisibleFragment(main) instanceof MyPasswordsFragment
                && !groupsShown(main).contains("India"));
        // The asset is gone from the server, not only from the list.
        assertNull(serverAsset(java, "India"));
    }

    @Test
    public void aPasswordMarkedForRepromptAsksForTheMasterPasswordFirst() throws Exception {
        create(java(), "Juliett", "ann", "juliett pass");
        MainActivity main = signedIn();
        openEditor(main, "Juliett", "juliett pass");
        // The bottom settings toggle turns the re-prompt flag on for this asset. Save then stores
        // it.
        tap(main, R.id.edit_account_bottom_toggle_settings);
        save(main);
        // Waits until the tile's first asset reports the flag, so the next open goes through the
        // prompt.
        app.await("saved", () -> FragmentUtils.getVisibleFragment(main) instanceof MyPasswordsFragment
                && group(main, "Juliett").first().isSettingsEnabled());

        tapGroup(main, "Juliett");
        dialogRow(R.id.share_site);
        // Gives the prompt time to be built before dialog() picks the last one still showing.
        idle(10);
        Dialog prompt = dialog();
        assertTrue(main.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogConfirmMasterPasswordFragment));
        TextView input = prompt.findViewById(R.id.password_input);
        // A wrong password keeps the prompt open, swaps its hint to the wrong-password text and
        // keeps the editor away.
        input.setText("Wrong pass1");
        prompt.findViewById(R.id.confirm).performClick();
        assertTrue("still asks", prompt.isShowing());
        assertEquals(app().getString(R.string.wrong_password), input.getHint().toString());
        assertFalse(FragmentUtils.getVisibleFragment(main) instanceof EditAccountFragment);

        // Only the member's real master password lets the editor open and decrypt.
        input.setText(StandInBackend.PASSWORD);
        prompt.findViewById(R.id.confirm).performClick();
        app.screen(main, EditAccountFragment.class);
        app.await("the password decrypted", () -> text(main, R.id.account_password_edit).equals("juliett pass"));
    }

    @Test
    public void aSiteWithSeveralAccountsListsThem() throws Exception {
        MainActivity main = signedIn();
        tapGroup(main, "Mail");
        // For a tile with two accounts, the same row opens the accounts list instead of the
        // editor.
        dialogRow(R.id.share_site);
        app.screen(main, AccountsFragment.class);
        AdapterView<?> accounts = main.findViewById(R.id.result_list);
        assertEquals(2, accounts.getCount());

        // Position 1 is the second Mail account, whose login and password the next checks expect.
        accounts.performItemClick(accounts.getChildAt(1), 1, 1);
        app.screen(main, EditAccountFragment.class);
        assertEquals("bob", text(main, R.id.account_username_edit));
        app.await("the password decrypted", () -> text(main, R.id.account_password_edit).equals("mail pass b"));
    }

    @Test
    public void searchFindsAPasswordByNameAndOffersToAddTheTypedText() throws Exception {
        MainActivity main = signedIn();
        // AppDriver's row 1 opens BrowserFragment, as the next line checks.
        app.openRow(main, 1);
        app.screen(main, BrowserFragment.class);
        TextView addressBar = main.findViewById(R.id.addressText);
        addressBar.setText("");
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch on the emptied address bar opens the search screen. The arguments are
        // down time, event time, action, x, y and meta state.
        addressBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        app.screen(main, SearchFragment.class);
        type(main, R.id.searchText, "alp");

        ListView results = main.findViewById(R.id.results);
        // Position 0 is the NONE placeholder that renders as the "add as new password" row; the
        // first match follows at 1.
        assertEquals(AssetWrapper.NONE, results.getItemAtPosition(0));
        assertEquals("Alpha", ((AssetWrapper) results.getItemAtPosition(1)).asset.name);
        View add = results.getAdapter().getView(0, null, results);
        assertEquals("Add alp as a new password", text(add, R.id.suggestion_label));
        // Clicking the add row opens the editor with the typed text as the title.
        results.performItemClick(add, 0, 0);
        app.screen(main, EditAccountFragment.class);
        assertEquals("alp", text(main, R.id.account_title_edit));
    }

    @Test
    public void theGeneratorMakesAPasswordOfTheChosenLengthAndClassesShowsItsStrengthAndFillsTheEditor() throws Exception {
        MainActivity main = signedIn();
        openEditor(main, "Alpha", "alpha pass");
        tap(main, R.id.edit_account_generate_password);
        PasswordGeneratorActivity generator = app.shown(PasswordGeneratorActivity.class);
        tap(generator, R.id.settings);
        PasswordGeneratorPrefActivity settings = app.shown(PasswordGeneratorPrefActivity.class);
        PreferenceFragment preferences = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        app.tapPreference(preferences, "pref_pwd_gen_length");
        // The length preference shows an edit dialog; android.R.id.edit is its text field.
        AlertDialog length = (AlertDialog) dialog();
        ((TextView) length.findViewById(android.R.id.edit)).setText("20");
        length.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The later check expects 20 letters only, so these two taps leave digits and symbols out.
        app.tapPreference(preferences, "pref_pwd_gen_digits");
        app.tapPreference(preferences, "pref_pwd_gen_symbols");
        // Home from the settings returns to the generator.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        app.shown(PasswordGeneratorActivity.class);
        app.await("the first password", () -> !text(generator, R.id.generator_password).isEmpty());
        // The authorize button comes before the value is read and compared.
        tap(generator, R.id.authorize_button);
        String password = text(generator, R.id.generator_password);
        assertTrue(password, password.matches("[a-zA-Z]{20}"));
        app.await("the strength", () -> !text(generator, R.id.strength_label).isEmpty());
        // Using the password returns to MainActivity and fills the editor that was left open.
        tap(generator, R.id.use_password_button);

        app.shown(MainActivity.class);
        app.await("filled in", () -> text(main, R.id.account_password_edit).equals(password));
        assertEquals(app().getString(R.string.generate_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordIsSharedWithAnotherAccountWhoHasItOnceAccepting() throws Exception {
        // Two fresh members, so the share touches neither the shared member nor other tests.
        PBManager owner = StandInBackend.newAccount();
        PBManager friend = StandInBackend.newAccount();
        create(owner, "Kilo", "ann", "kilo pass");
        // The owner's email is marked verified on the server before sign-in.
        StandInBackend.server().verifyEmail(email(owner));
        // Waits only for the Kilo tile; this member has no SITES.
        MainActivity main = signedIn(owner, "Kilo");
        openEditor(main, "Kilo", "kilo pass");
        tap(main, R.id.edit_account_share_button);
        app.screen(main, SharePasswordFragment.class);
        type(main, R.id.fragment_share_password_input, email(friend));
        tap(main, R.id.fragment_share_password_button);
        app.screen(main, SharePasswordEditFragment.class);

        // The owner's member id, which the friend's acceptance names.
        Long ownerId = owner.getDelegate().getCurrentAccountState().getMember().getId();
        // The friend accepts the owner's invitation directly through the API, not through the UI.
        assertTrue(StandInBackend.await(friend.invitations().acceptInvitation(ownerId)));
        StandInBackend.await(friend.contacts().getContacts(true));
        // Every asset the friend now sees must decrypt with the friend's keys to the owner's
        // password.
        for (Asset asset : StandInBackend.await(friend.assets().getAssets(true)).values()) {
            assertEquals("kilo pass", friend.wrapAsset(asset).getDecryptedPassword());
        }
        // Exactly one asset reaches the friend.
        assertEquals(1, StandInBackend.await(friend.assets().getAssets(true)).size());
    }

    @Test
    public void atTheFreePlansLimitAddingOpensTheUpgradeDialogInsteadOfTheEditor() throws Exception {
        PBManager member = StandInBackend.newAccount();
        // 25, and 5 more the first sign-in on a phone earns
        for (int i = 1; i <= 30; i++) {
            create(member, "Site " + i, "ann", "pass " + i);
        }
        // Sign-in waits on the last created tile, so all 30 are loaded before adding.
        MainActivity main = signedIn(member, "Site 30");
        addTyped(main, "One more");
        // The upgrade dialog is found by its fragment tag.
        app.await("the upgrade dialog", () -> main.getFragmentManager().findFragmentByTag("default_tag") instanceof PremiumDialogFragment);
        assertFalse(FragmentUtils.getVisibleFragment(main) instanceof EditAccountFragment);
    }

    // The steps a person takes

    /** Opens the new password screen from the add item and taps its first tile, the search field. */
    private TextView newPasswordSearch(MainActivity main) throws Exception {
        // Sends the add menu item as if picked from the options panel.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_add));
        app.screen(main, SuggestionsFragment.class);
        AdapterView<?> sites = main.findViewById(R.id.gridview);
        // The first tile of the new password screen is the add-website placeholder.
        assertEquals(Website.DUMMY_WEBSITE_ADD, sites.getItemAtPosition(0));
        sites.performItemClick(sites.getChildAt(0), 0, 0);
        TextView name = main.findViewById(R.id.search_field);
        // Tapping that tile must move focus to the search field.
        assertTrue(name.hasFocus());
        return name;
    }

    /** Types a name in the new password screen's field and goes. */
    private void addTyped(MainActivity main, String name) throws Exception {
        TextView field = newPasswordSearch(main);
        field.setText(name);
        // The GO key submits the name.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Either the editor or, at the plan's limit, the upgrade dialog may follow. Any screen
        // other than the suggestions satisfies the wait.
        app.await("the editor or another screen", () -> !(FragmentUtils.getVisibleFragment(main) instanceof SuggestionsFragment));
        idle(10);
    }

    private void openInDeviceBrowser(MainActivity main, String site) throws Exception {
        tapGroup(main, site);
        // The tile dialog's edit_site row, which the sorting test counts as a visit.
        dialogRow(R.id.edit_site);
        idle(10);
    }

    private void sortBy(MainActivity main, String criterion) throws Exception {
        // Opens the sort dialog through the options menu item.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_grid_sort));
        ListView items = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Criteria are matched by the item's text, so the strings passed in must equal the
            // dialog's labels.
            if (criterion.equals(String.valueOf(items.getItemAtPosition(i)))) {
                shadowOf(items).performItemClick(i);
                // Runs the looper so the grid is re-sorted before the caller reads it.
                idle(100);
                return;
            }
        }
        // No item has that text.
        throw new AssertionError("no criterion " + criterion);
    }

    private void save(MainActivity main) throws Exception {
        // The action bar's right button saves.
        View save = ((AccountSplitActionbar) main.findViewById(R.id.account_actionbar_layout)).rightButton;
        assertEquals(View.VISIBLE, save.getVisibility());
        // Short-circuits: the click happens only if the button is enabled.
        assertTrue(save.isEnabled() && save.performClick());
        idle(10);
    }

    /** Saves; the list shows the site again and the server keeps the address and the password encrypted. */
    private void saved(MainActivity main, String name, String url, String password) throws Exception {
        save(main);
        app.await("saved and shown", () -> FragmentUtils.getVisibleFragment(main) instanceof MyPasswordsFragment
                && groupsShown(main).contains(name));
        // Reads the server copy by name. Decryption always uses the shared member's key, so
        // saved() fits only tests signed in as java().
        JsonObject stored = serverAsset(java, name);
        assertEquals(url, stored.get("url").getAsString());
        assertEquals(password, SimpleCryptoUtils.decryptData(stored.get("password_k").getAsString(), cek(java)));
    }

    /** The message of the alert shown, which is then closed. */
    private static String alert() {
        Dialog dialog = dialog();
        String message = ((TextView) dialog.findViewById(R.id.alert_message_text)).getText().toString();
        // Closes the alert so a later dialog() call does not return it again.
        dialog.findViewById(R.id.alert_message_button).performClick();
        return message;
    }

    /** Opens the editor of the site's account from its tile, once the password is decrypted. */
    private void openEditor(MainActivity main, String site, String password) throws Exception {
        tapGroup(main, site);
        // For a single-account tile this row opens the editor straight away.
        dialogRow(R.id.share_site);
        app.screen(main, EditAccountFragment.class);
        app.await("the password decrypted", () -> text(main, R.id.account_password_edit).equals(password));
    }

    private void tapGroup(MainActivity main, String site) throws Exception {
        AdapterView<?> grid = main.findViewById(R.id.group_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (site.equals(((AssetGroup) grid.getItemAtPosition(i)).assetName)) {
                // getChildAt takes an index among visible children, so the first visible position
                // is subtracted. For item 5 with position 2 first visible, child 3 is clicked.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getItemIdAtPosition(i));
                // Lets app.activities track any activity the tap started.
                app.activities.follow();
                return;
            }
        }
        // Lists the shown tiles to help see why the site was missing.
        throw new AssertionError("no tile " + site + " in " + groupsShown(main));
    }

    private static void dialogRow(int id) {
        View row = dialog().findViewById(id);
        // The row must be visible; performClick must report a handled click.
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue(row.performClick());
    }

    /** The dialog shown last that is still showing. */
    private static Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog back, skipping any that were dismissed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("no dialog");
    }

    private static List<String> groupsShown(MainActivity main) {
        AdapterView<?> grid = main.findViewById(R.id.group_grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            AssetGroup group = (AssetGroup) grid.getItemAtPosition(i);
            // Leaves out the catch-all GROUP_OTHER tile, which has no site name.
            if (group != AssetGroup.GROUP_OTHER) {
                names.add(group.assetName);
            }
        }
        return names;
    }

    /**
     * Returns the first tile with that name, or fails.
     */
    private static AssetGroup group(MainActivity main, String site) {
        AdapterView<?> grid = main.findViewById(R.id.group_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (site.equals(((AssetGroup) grid.getItemAtPosition(i)).assetName)) {
                return (AssetGroup) grid.getItemAtPosition(i);
            }
        }
        throw new AssertionError("no tile " + site);
    }

    private static List<String> known(List<String> names) {
        // Copies the list, then retainAll keeps names in SITES in their grid order.
        // ["Mail","Alpha","Notes"] becomes ["Alpha"].
        List<String> known = new ArrayList<>(names);
        known.retainAll(SITES);
        return known;
    }

    private static void tap(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails on hidden or disabled views rather than clicking them silently.
        assertTrue(view.getVisibility() == View.VISIBLE && view.isEnabled());
        view.performClick();
    }

    // The accounts

    /** A member with the sites of SITES and two accounts of a mail site; the manager stays logged in. */
    private static synchronized PBManager java() throws Exception {
        // Built once under the class lock, then reused by every test that calls signedIn() with no
        // arguments.
        if (java == null) {
            PBManager member = StandInBackend.newAccount();
            for (String site : SITES) {
                // Each site's password is its lowercased name plus " pass": Alpha gets "alpha
                // pass", which the editor tests expect.
                create(member, site, "ann", site.toLowerCase() + " pass");
            }
            // Two assets named Mail with different logins make the two-account tile.
            create(member, "Mail", "ann", "mail pass a");
            create(member, "Mail", "bob", "mail pass b");
            java = member;
        }
        return java;
    }

    private static void create(PBManager member, String name, String login, String password) throws Exception {
        SiteAsset asset = new SiteAsset(name, login);
        // Encrypts with the member's content key before upload, so the server only holds
        // password_k ciphertext.
        asset.setPasswordK(SimpleCryptoUtils.encryptData(password, cek(member)));
        StandInBackend.await(member.assets().createAsset(asset));
    }

    /** The SDK's asset has no name or address; the backend keeps what it is sent (Gson sends these too). */
    @SuppressWarnings("unused")
    private static final class SiteAsset extends Asset {
        /**
         * Gson serializes these fields with the asset, so the server record gets name, url, domain
         * and login.
         */
        final String name;
        final String url;
        final String domain;
        final String login;

        SiteAsset(String name, String login) {
            this.name = name;
            this.domain = name.toLowerCase().replace(' ', '-') + ".example";
            this.url = "https://" + domain + "/login";
            this.login = login;
        }
    }

    private static String cek(PBManager member) {
        // The member's content encryption key as hex, as both encryptData and decryptData take it.
        return member.getDelegate().getCurrentAccountState().getKeyMaterial().getContentEncryptionKeyAsHexString();
    }

    private static String email(PBManager member) {
        return member.getDelegate().getCurrentAccountState().getMember().getEmail();
    }

    private static JsonObject serverAsset(PBManager member, String name) throws Exception {
        // Scans the server's raw records for this member. The first with the name wins, and null
        // means none.
        for (JsonElement asset : StandInBackend.server().assetsOf(email(member))) {
            if (name.equals(asset.getAsJsonObject().get("name").getAsString())) {
                return asset.getAsJsonObject();
            }
        }
        return null;
    }

    // Following the app

    private MainActivity signedIn() throws Exception {
        // Signs in as the shared member and waits for all of SITES.
        return signedIn(java(), SITES.toArray(new String[0]));
    }

    /** The first start on the device, then sign-in from the tour; the passwords shown with the sites. */
    private MainActivity signedIn(PBManager member, String... sites) throws Exception {
        // AppDriver takes the app from its first start through sign-in.
        MainActivity main = app.signedIn(email(member), StandInBackend.PASSWORD);
        // Waits until each named tile is on the grid. Extra tiles do not matter.
        app.await("the passwords", () -> groupsShown(main).containsAll(Arrays.asList(sites)));
        return main;
    }

    private void idle(long millis) throws InterruptedException {
        // A real sleep gives background threads wall-clock time. The looper is then advanced by
        // the same span, so posted and delayed main-thread work runs.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        app.activities.follow();
    }
}
