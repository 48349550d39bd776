/*
 * Drives the wallet and safe notes screens through WalletApp, from sign-in and the drawer rows,
 * and checks both what the screens show and what the server keeps, read back decrypted through
 * WalletApp.documents. Tests that only read share the lazily created reader member; tests that
 * write make their own member seeded with JSON contents. Lists are read by rebuilding each adapter
 * row with getView and collecting its visible texts, so listed, card and notes do not depend on
 * which rows are laid out. Loading and saving happen asynchronously, so each step that changes the
 * screen is followed by app.await or app.screen before the next assertion.
 */
package com.ixvafen.passwordbox.ui.wallet;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.fragment.BrowserFragment;
import com.ixvafen.passwordbox.fragment.SettingsFragment;
import com.ixvafen.passwordbox.fragment.WalletListFragment;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.model.wallet.WalletFilter;
import com.ixvafen.passwordbox.ui.generator.PasswordGeneratorFragment;
import com.ixvafen.passwordbox.ui.safenotes.SafenoteDetailFragment;
import com.ixvafen.passwordbox.ui.safenotes.SafenotesFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.AbstractDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.CreditCardDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.DriversLicenseDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.IDDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.MembershipDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.PassportDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.SocialSecurityDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ListRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.ui.wallet.WalletApp.documents;
import static com.ixvafen.passwordbox.ui.wallet.WalletApp.tap;
import static com.ixvafen.passwordbox.ui.wallet.WalletApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet, from the launcher: the list of the member's items and its filter by type, adding an
 * item of each type through the type dialog, viewing, revealing, copying, editing and deleting one,
 * filling empty fields, and the country and state pickers; then the safe notes: listed, added, edited
 * and deleted; and the action bar each of these screens shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Type 1 is listed as "MasterCard", and the number is shown masked as "#### #### #### 0004",
     * as the first test asserts.
     */
    private static final String CARD = "{\"itemClass\":\"PBCreditCardItem\",\"title\":\"Travel card\",\"type\":1,"
            + "\"cardholder\":\"Ann Lee\",\"number\":\"5500000000000004\",\"hexColor\":\"125ea4\"}";
    /**
     * The country code "CA" is listed as "Canada".
     */
    private static final String PASSPORT = "{\"itemClass\":\"PBPassportItem\",\"title\":\"My passport\",\"firstName\":\"Ann\","
            + "\"lastName\":\"Lee\",\"number\":\"X1234567\",\"country\":\"CA\",\"gender\":1,\"hexColor\":\"71cd38\"}";
    private static final String SSN = "{\"itemClass\":\"PBSocialSecurityNumberItem\",\"title\":\"SSN\",\"firstName\":\"Ann\","
            + "\"lastName\":\"Lee\",\"number\":\"123-45-6789\",\"hexColor\":\"6e727a\"}";

    /** A member whose items the tests only read: a card, a passport and a social security number. */
    private static String reader;

    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    @Test
    public void theListShowsTheMembersItemsAndFiltersThemByType() throws Exception {
        WalletApp app = new WalletApp().signIn(reader());
        // Waits until all three of the reader's items show as cards before reading them.
        ListView list = walletList(app, 3);
        // The expected order (card, social security, passport) differs from the order the reader's
        // documents were created in, so this pins the list's own ordering.
        assertEquals(Arrays.asList(Arrays.asList("MasterCard", "#### #### #### 0004", "Ann Lee"),
                Arrays.asList("Social security", "123-45-6789", "Ann Lee"), Arrays.asList("Passport", "Canada")), listed(list));

        // The type filter lives in the action bar's custom view, and actionBar waits for it to
        // appear.
        Spinner filter = (Spinner) app.actionBar(R.id.spinner);
        // Filtering re-fills the list asynchronously, so the result is awaited rather than read at
        // once.
        filter.setSelection(WalletFilter.PASSPORTS.getPosition());
        app.await("the passports", () -> listed(list).equals(Arrays.asList(Arrays.asList("Passport", "Canada"))));

        // a type without items: its own words, and a tap adds one of that type
        filter.setSelection(WalletFilter.MEMBERSHIPS.getPosition());
        app.await("no memberships", () -> listed(list).isEmpty());
        // With no memberships, the empty view shows the type's heading and its own prompt instead
        // of the list.
        View empty = app.main.findViewById(R.id.wallet_empty_view);
        assertEquals(Arrays.asList(app.main.getString(R.string.memberships), app.main.getString(R.string.your_memberships)),
                WalletApp.shown(empty));
        tap(empty);
        assertEquals(AbstractDetailFragment.Mode.CREATE, app.screen(MembershipDetailFragment.class).mode);
    }

    @Test
    public void anItemOfEachTypeIsAddedThroughTheTypeDialogSavedOnTheServerAndListed() throws Exception {
        // No contents, so the member starts with an empty wallet and every listed item comes from
        // this test.
        String member = WalletApp.member();
        WalletApp app = new WalletApp().signIn(member);
        ListView list = walletList(app, 0);
        // Columns: detail screen, id of its title row, itemClass the saved JSON must carry. Row i
        // is tapped as the dialog's i-th child, so the order must match the dialog.
        Object[][] types = { // in the dialog's order
                {CreditCardDetailFragment.class, R.id.credit_card_title_row, "PBCreditCardItem"},
                {PassportDetailFragment.class, R.id.passport_title, "PBPassportItem"},
                {IDDetailFragment.class, R.id.r_field_title, "PBIdentityItem"},
                {DriversLicenseDetailFragment.class, R.id.drivers_license_title_row, "PBDriversLicenseItem"},
                {MembershipDetailFragment.class, R.id.membership_title, "PBMembershipItem"},
                {SocialSecurityDetailFragment.class, R.id.title_row, "PBSocialSecurityNumberItem"}};

        // saved with every field left empty: no row changed, so nothing is written (the count below)
        app.menu(R.id.add_wallet_item);
        // Child 0 of the type list is the credit card, as in the table above.
        tap(((ViewGroup) app.dialog().findViewById(R.id.typeList)).getChildAt(0));
        CreditCardDetailFragment untouched = app.screen(CreditCardDetailFragment.class);
        tap(app.actionBar(R.id.wallet_save));
        // Saving an untouched new item still switches to VIEW; the count of six documents checked
        // below proves it wrote nothing.
        assertEquals(AbstractDetailFragment.Mode.VIEW, untouched.mode);
        // Back to the list so the loop starts from the same screen each time.
        app.main.onBackPressed();
        app.screen(WalletListFragment.class);

        for (int i = 0; i < types.length; i++) {
            app.menu(R.id.add_wallet_item);
            ViewGroup typeList = (ViewGroup) app.dialog().findViewById(R.id.typeList);
            // The dialog offers every type on each opening, so index i is always valid.
            assertEquals(types.length, typeList.getChildCount());
            tap(typeList.getChildAt(i));
            @SuppressWarnings("unchecked")
            AbstractDetailFragment<?> detail = app.screen((Class<AbstractDetailFragment<?>>) types[i][0]);
            assertEquals(AbstractDetailFragment.Mode.CREATE, detail.mode);
            type((Row<?>) detail.getView().findViewById((Integer) types[i][1]), "Item " + i);
            if (i == 0) {
                // the expiry month of a card: the month's last day, shown as MM/YY on the card
                tap(detail.getView().findViewById(R.id.expiryDateRow));
                DatePickerDialog picker = (DatePickerDialog) app.dialog();
                // DatePicker months count from zero, so month 1 is February 2027; the card then
                // lists "02/27", checked after the loop.
                picker.updateDate(2027, 1, 10);
                tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
            }
            tap(app.actionBar(R.id.wallet_save));
            // A final copy of i + 1 for the lambda; after item 0 the wait is for one listed card,
            // after item 5 for six.
            int count = i + 1;
            // Waits for both the return to the list and the new count, since the list may still
            // show the old items just after the screen switches.
            app.await("item " + i + " listed", () -> app.main.getFragmentManager().findFragmentById(R.id.main_content)
                    instanceof WalletListFragment && listed(list).size() == count);
        }
        // The card created first is listed first, so its text carries the MM/YY expiry.
        assertTrue(listed(list).toString(), listed(list).get(0).contains("02/27"));

        List<String> saved = documents(member);
        assertEquals(types.length, saved.size());
        // Each saved document i is matched to row i of the table by its title "Item i" and its
        // itemClass.
        for (int i = 0; i < types.length; i++) {
            assertTrue(saved.get(i), saved.get(i).contains("\"title\":\"Item " + i + "\"")
                    && saved.get(i).contains("\"itemClass\":\"" + types[i][2] + "\""));
        }
    }

    @Test
    public void anItemIsViewedItsNumberRevealedAndCopiedThenEditedAndDeleted() throws Exception {
        String member = WalletApp.member(CARD);
        WalletApp app = new WalletApp().signIn(member);
        ListView list = walletList(app, 1);

        // card picks only the children with click listeners, so index 0 is the single card, not an
        // empty slot.
        tap(card(list, 0));
        CreditCardDetailFragment detail = app.screen(CreditCardDetailFragment.class);
        assertEquals(AbstractDetailFragment.Mode.VIEW, detail.mode);
        // In VIEW mode the action bar title is the item's title from the document.
        assertEquals("Travel card", app.main.getActionBar().getTitle());
        View number = detail.getView().findViewById(R.id.credit_card_number_row);
        assertEquals("#### #### #### 0004", value(number));

        // The long press opens a popup whose first choice reveals the masked number.
        PopupWindow popup = popup(number);
        assertEquals(app.main.getString(R.string.reveal), text(popup, R.id.reveal_text));
        tap(popup.getContentView().findViewById(R.id.reveal_container));
        assertEquals("5500000000000004", value(number));
        // A new long press is needed because the tap closed the popup; the choice now reads as
        // hide, since the number is shown in full.
        popup = popup(number);
        assertEquals(app.main.getString(R.string.hide), text(popup, R.id.reveal_text));
        // Copy puts the full number on the clipboard, not the masked one, and confirms with a
        // toast.
        tap(popup.getContentView().findViewById(R.id.copy_container));
        ClipboardManager clipboard = (ClipboardManager) app.main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5500000000000004", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.main.getString(R.string.item_details_copied), ShadowToast.getTextOfLatestToast());

        tap(detail.getView().findViewById(R.id.button_save)); // the bar's edit button
        assertEquals(AbstractDetailFragment.Mode.EDIT, detail.mode);
        type((Row<?>) detail.getView().findViewById(R.id.credit_card_title_row), "Work card");
        // Replacing the number changes the listed mask from 0004 to 1111.
        type((Row<?>) number, "4111111111111111");
        tap(app.actionBar(R.id.wallet_save));
        app.screen(WalletListFragment.class);
        app.await("the new number", () -> listed(list).size() == 1 && listed(list).get(0).contains("#### #### #### 1111"));
        // The server copy holds both edits, decrypted from the member's only document.
        String saved = documents(member).get(0);
        assertTrue(saved, saved.contains("\"title\":\"Work card\"") && saved.contains("\"number\":\"4111111111111111\""));

        tap(card(list, 0));
        detail = app.screen(CreditCardDetailFragment.class);
        tap(detail.getView().findViewById(R.id.button_home)); // the bar's delete button
        AlertDialog confirm = app.dialog();
        // Confirmation is asked before anything is deleted; the message is the credit-card one.
        assertEquals(app.main.getString(R.string.delete_credit_card_message), shadowOf(confirm).getMessage().toString());
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // The toast marks the end of the delete, after which the list empties and the server keeps
        // no document.
        app.await("deleted", () -> app.main.getString(R.string.wallet_item_deleted).equals(ShadowToast.getTextOfLatestToast()));
        app.screen(WalletListFragment.class);
        app.await("no card", () -> listed(list).isEmpty());
        assertTrue(documents(member).isEmpty());
    }

    @Test
    public void aFieldFilledOnAnEmptyRowIsSavedWhileAnItemOpenedAndSavedUntouchedIsNot() throws Exception {
        String member = WalletApp.member(CARD);
        // The card as first stored, to compare after the untouched save below: identical decrypted
        // content means nothing was rewritten.
        String card = documents(member).get(0);
        WalletApp app = new WalletApp().signIn(member);
        ListView list = walletList(app, 1);

        tap(card(list, 0));
        CreditCardDetailFragment detail = app.screen(CreditCardDetailFragment.class);
        tap(detail.getView().findViewById(R.id.button_save)); // the bar's edit button
        tap(app.actionBar(R.id.wallet_save)); // untouched: the rows' load is no change, nothing is written
        app.main.onBackPressed();
        app.screen(WalletListFragment.class);

        // a new identity given only a first and a last name, both rows empty before
        app.menu(R.id.add_wallet_item);
        // Child 2 of the type list is the identity.
        tap(((ViewGroup) app.dialog().findViewById(R.id.typeList)).getChildAt(2));
        IDDetailFragment identity = app.screen(IDDetailFragment.class);
        type((Row<?>) identity.getView().findViewById(R.id.r_field_first_name), "Ann");
        type((Row<?>) identity.getView().findViewById(R.id.r_field_last_name), "Lee");
        tap(app.actionBar(R.id.wallet_save));
        // Two items: the card plus the new identity.
        app.await("the identity listed", () -> app.main.getFragmentManager().findFragmentById(R.id.main_content)
                instanceof WalletListFragment && listed(list).size() == 2);
        List<String> saved = documents(member);
        // Unchanged after opening, editing with no change, and saving.
        assertEquals(card, saved.get(0));
        // Fields that start empty and are filled once are still saved.
        assertTrue(saved.get(1), saved.get(1).contains("\"firstName\":\"Ann\"") && saved.get(1).contains("\"lastName\":\"Lee\""));

        // an expiry date picked on the card, which had none
        tap(card(list, 0));
        detail = app.screen(CreditCardDetailFragment.class);
        tap(detail.getView().findViewById(R.id.button_save));
        tap(detail.getView().findViewById(R.id.expiryDateRow));
        DatePickerDialog picker = (DatePickerDialog) app.dialog();
        // Picking a date gives the card an expiryDate it did not have; the JSON at 515 has none.
        picker.updateDate(2027, 1, 10);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(app.actionBar(R.id.wallet_save));
        app.screen(WalletListFragment.class); // back once saved
        // The key appears only once the picked date is saved.
        assertTrue(documents(member).get(0), documents(member).get(0).contains("\"expiryDate\""));
    }

    @Test
    public void theCountryAndStatePickersOfferTheUsAndCanadianStates() throws Exception {
        WalletApp app = new WalletApp().signIn(reader());
        app.open(WalletApp.WALLET_ROW, WalletListFragment.class);
        app.menu(R.id.add_wallet_item);
        tap(((ViewGroup) app.dialog().findViewById(R.id.typeList)).getChildAt(2));
        IDDetailFragment identity = app.screen(IDDetailFragment.class);
        ListRow country = (ListRow) identity.getView().findViewById(R.id.r_field_country);
        ListRow state = (ListRow) identity.getView().findViewById(R.id.r_field_state);
        // The state row stays disabled until a country with a state list is picked.
        assertFalse("no country, no states", state.isEnabled());

        pick(app, country, "Canada");
        List<String> provinces = options(app, state);
        // Canada gives 13 choices, its provinces and territories.
        assertEquals(13, provinces.size());
        assertTrue(provinces.containsAll(Arrays.asList("Alberta", "Ontario", "Quebec", "Yukon")));
        pick(app, state, "Quebec");
        assertEquals("Quebec", value(state));
        // The row shows the name "Quebec" while the item stores the code "QC".
        assertEquals("QC", ((IdentityItem) identity.item).getState());

        pick(app, country, "United States");
        List<String> states = options(app, state);
        // The United States gives 51 choices, District of Columbia among them.
        assertEquals(51, states.size());
        assertTrue(states.containsAll(Arrays.asList("Alabama", "California", "District of Columbia", "Wyoming")));
        pick(app, state, "California");
        assertEquals("CA", ((IdentityItem) identity.item).getState());

        // A country without a state list disables the state row, clears what it showed and sets
        // the item's state to null, while the country is stored as its code "FR".
        pick(app, country, "France");
        assertFalse(state.isEnabled());
        assertEquals("", value(state));
        assertEquals(null, ((IdentityItem) identity.item).getState());
        assertEquals("FR", ((IdentityItem) identity.item).getCountry());
    }

    @Test
    public void theSafeNotesListShowsTheNotesAndANoteIsAddedEditedAndDeleted() throws Exception {
        // The member starts with one safe note, so the list is awaited at size one.
        String member = WalletApp.member("{\"itemClass\":\"PBSafeNote\",\"title\":\"Wifi\",\"content\":\"Code 1234\",\"color\":\"5\"}");
        WalletApp app = new WalletApp().signIn(member);
        app.open(WalletApp.SAFE_NOTES_ROW, SafenotesFragment.class);
        app.await("the note", () -> notes(app).size() == 1);
        // Each note row shows its date as yyyy-MM-dd; the note was created during this test, so
        // today's date is expected.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(Arrays.asList("Wifi", today, "Code 1234"), notes(app).get(0));

        app.menu(R.id.add_safenote);
        SafenoteDetailFragment detail = app.screen(SafenoteDetailFragment.class);
        assertEquals(AbstractDetailFragment.Mode.CREATE, detail.mode);
        type((Row<?>) detail.getView().findViewById(R.id.safenote_title_row), "Groceries");
        type((Row<?>) detail.getView().findViewById(R.id.safenote_content_row), "Milk and eggs");
        tap(app.actionBar(R.id.wallet_save));
        // contains, not a position, because the list's order between the two notes is not fixed
        // here.
        app.await("the new note", () -> notes(app).contains(Arrays.asList("Groceries", today, "Milk and eggs")));

        // The row is found by its texts, so the test opens the right note whatever order the list
        // uses.
        open(app, notes(app).indexOf(Arrays.asList("Groceries", today, "Milk and eggs")));
        detail = app.screen(SafenoteDetailFragment.class);
        assertEquals(AbstractDetailFragment.Mode.VIEW, detail.mode);
        tap(detail.getView().findViewById(R.id.button_save)); // the bar's edit button
        type((Row<?>) detail.getView().findViewById(R.id.safenote_content_row), "Bread");
        tap(app.actionBar(R.id.wallet_save));
        app.await("the edited note", () -> notes(app).contains(Arrays.asList("Groceries", today, "Bread")));
        // The saved content was replaced by the edit.
        assertTrue(documents(member).toString(), documents(member).toString().contains("\"content\":\"Bread\""));

        open(app, notes(app).indexOf(Arrays.asList("Groceries", today, "Bread")));
        tap(app.screen(SafenoteDetailFragment.class).getView().findViewById(R.id.button_home)); // delete
        tap(app.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Only the original "Wifi" note remains, on screen and on the server.
        app.await("the note deleted", () -> notes(app).size() == 1);
        assertEquals(1, documents(member).size());
    }

    @Test
    public void eachScreenShowsItsOwnActionBarNotTheOneOfTheScreenBefore() throws Exception {
        WalletApp app = new WalletApp().signIn(WalletApp.member(CARD));
        ActionBar bar = app.main.getActionBar();
        String appName = app.main.getString(R.string.app_name);
        // Row 1 is the browser, whose bar has a custom view with the address field; the next
        // screens must drop it.
        app.open(1, BrowserFragment.class);
        app.actionBar(R.id.addressText);

        app.open(WalletApp.SAFE_NOTES_ROW, SafenotesFragment.class);
        // The safe notes list shows a plain bar titled with the app's name, with no custom view
        // left from the browser.
        app.await("the safe notes' bar", () -> bar.getCustomView() == null && appName.equals(bar.getTitle()));
        app.menu(R.id.add_safenote);
        app.screen(SafenoteDetailFragment.class);
        // Cancel on a new note goes back to the list.
        tap(app.actionBar(R.id.wallet_cancel));
        app.screen(SafenotesFragment.class);
        app.await("the list's bar, with home and the app's logo", () -> bar.getCustomView() == null
                && (bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0 && logo(app) == R.drawable.logo);

        ListView list = walletList(app, 1);
        tap(card(list, 0));
        app.await("the card's title", () -> "Travel card".equals(bar.getTitle()));
        app.main.onBackPressed();
        // The wallet list has a custom view again (its type filter) and the app's name as title
        // once back from the card.
        app.await("the list's title", () -> appName.equals(bar.getTitle()) && bar.getCustomView() != null);
        // Home is shown without the up flag because on the list it opens the drawer instead of
        // going back.
        assertEquals("home opens the drawer", 0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(R.drawable.logo, logo(app));

        // Row 6 is settings, whose bar shows the back caret in place of the logo.
        app.open(6, SettingsFragment.class);
        app.await("the settings' back caret", () -> logo(app) == R.drawable.caret_back);
        // Returning to the wallet list restores the app's logo.
        walletList(app, 1);
        app.await("the app's logo", () -> logo(app) == R.drawable.logo);

        // Row 4 is the password generator, with no custom view and its own title.
        app.open(4, PasswordGeneratorFragment.class);
        app.await("the generator's bar", () -> bar.getCustomView() == null
                && app.main.getString(R.string.action_generator).equals(bar.getTitle()));
    }

    /** The drawable that the action bar's logo was made from. */
    private static int logo(WalletApp app) {
        // Breadth-first walk over the window's views: children are appended to the same list while
        // the loop runs, so each view is visited once, top levels first.
        List<View> views = new ArrayList<>(Arrays.asList(app.main.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof ImageView && view.getId() == android.R.id.home) {
                // Robolectric's shadow tells which resource the home ImageView's drawable was
                // inflated from, so logo and caret can be told apart.
                return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        throw new AssertionError("no logo shown");
    }

    /** The notes the safe notes screen lists, each as the texts its row shows. */
    private static List<List<String>> notes(WalletApp app) throws Exception {
        ListView list = (ListView) app.screen(SafenotesFragment.class).getView().findViewById(R.id.safenotes_list);
        List<List<String>> notes = new ArrayList<>();
        // Views are rebuilt from the adapter, so every note counts, not only rows laid out; a
        // screen with no adapter yet gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            notes.add(WalletApp.shown(list.getAdapter().getView(i, null, list)));
        }
        return notes;
    }

    /** Taps the n-th note of the list. */
    private static void open(WalletApp app, int n) throws Exception {
        ListView list = (ListView) app.screen(SafenotesFragment.class).getView().findViewById(R.id.safenotes_list);
        // The click goes through the list's item listener with the adapter's id, and must be
        // handled for the assertion to pass.
        assertTrue(list.performItemClick(null, n, list.getAdapter().getItemId(n)));
    }

    /** The wallet's list, from its drawer row, once it shows that many items. */
    private static ListView walletList(WalletApp app, int items) throws Exception {
        app.open(WalletApp.WALLET_ROW, WalletListFragment.class);
        ListView list = (ListView) app.main.findViewById(R.id.wallet_list_view);
        // Waits for the exact count, so a list still loading or filtering does not pass early.
        app.await(items + " items listed", () -> listed(list).size() == items);
        return list;
    }

    /** The cards of the list, each as the texts it shows. */
    private static List<List<String>> listed(ListView list) {
        List<List<String>> cards = new ArrayList<>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // Each adapter row is a group holding several cards side by side.
            ViewGroup cardsOfRow = (ViewGroup) list.getAdapter().getView(row, null, list);
            for (int i = 0; i < cardsOfRow.getChildCount(); i++) {
                List<String> texts = WalletApp.shown(cardsOfRow.getChildAt(i));
                // Children showing no visible text are skipped, so a row with one card and an
                // empty slot adds one card.
                if (!texts.isEmpty()) {
                    cards.add(texts);
                }
            }
        }
        return cards;
    }

    /** The n-th card of the list. */
    private static View card(ListView list, int n) {
        List<View> cards = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int row = 0; row < adapter.getCount(); row++) {
            ViewGroup cardsOfRow = (ViewGroup) adapter.getView(row, null, list);
            for (int i = 0; i < cardsOfRow.getChildCount(); i++) {
                // Only children with click listeners count as cards; n indexes across all rows in
                // order, so n equal to the number of cards fails.
                if (cardsOfRow.getChildAt(i).hasOnClickListeners()) {
                    cards.add(cardsOfRow.getChildAt(i));
                }
            }
        }
        return cards.get(n);
    }

    /** A long press on the row: its popup. */
    private static PopupWindow popup(View row) {
        // The long click is asserted to return false; the popup it opened is then the
        // application's latest popup window.
        assertFalse(row.performLongClick());
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Opens the row's choices and picks the one with this label. */
    private static void pick(WalletApp app, ListRow row, String label) throws Exception {
        List<String> options = options(app, row);
        AlertDialog dialog = app.dialog();
        // Picks the choice by its position among the labels; a label not offered gives index -1.
        shadowOf(dialog).clickOnItem(options.indexOf(label));
        // Picking closes the dialog, and the row shows the picked label.
        assertFalse(dialog.isShowing());
        assertEquals(label, value(row));
    }

    /** Opens the row's choices: their labels (the dialog stays open). */
    private static List<String> options(WalletApp app, ListRow row) throws Exception {
        tap(row);
        // The dialog opened by the tap lists the choices; each label is its item as text.
        ListAdapter adapter = app.dialog().getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(String.valueOf(adapter.getItem(i)));
        }
        return labels;
    }

    private static String value(View row) {
        // Each row shows its value in a child with the id value_textview.
        return ((TextView) row.findViewById(R.id.value_textview)).getText().toString();
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /**
     * Created at most once per test class run and shared by the tests that only read it;
     * synchronized so concurrent first calls do not create two members. Tests that change items
     * make their own member instead.
     */
    private static synchronized String reader() throws Exception {
        if (reader == null) {
            reader = WalletApp.member(CARD, PASSPORT, SSN);
        }
        return reader;
    }
}
