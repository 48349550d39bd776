/*
 * Tests the settings screen and the screens its rows open. Each test signs in through AppDriver,
 * opens SettingsFragment with app.settings, taps a preference row by key, and checks the screen
 * that follows. It also checks values held by objects from AppGraph.get and records kept by
 * StandInBackend's server. Most tests share the lazily made account() member, so server record
 * counts are read before an action and compared after, as they build up across tests. The
 * master-password test uses a fresh member because it changes the password. Helpers at the end
 * read row status text, step through the master-password screen, press the keyboard's done key and
 * read a private field by reflection.
 */
package com.ixvafen.passwordbox;

import android.app.Activity;
import android.content.Intent;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.passwordbox.business.SocialSharing;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.fragment.AutoLockFragment;
import com.ixvafen.passwordbox.fragment.AutoSyncFragment;
import com.ixvafen.passwordbox.fragment.ChangeMasterPasswordFragment;
import com.ixvafen.passwordbox.fragment.ConfirmChangeMasterPasswordFragment;
import com.ixvafen.passwordbox.fragment.DefaultUsernameFragment;
import com.ixvafen.passwordbox.fragment.HelpContentFragment;
import com.ixvafen.passwordbox.fragment.HelpFragment;
import com.ixvafen.passwordbox.fragment.MyPasswordsFragment;
import com.ixvafen.passwordbox.fragment.PasswordVisibilityFragment;
import com.ixvafen.passwordbox.fragment.ReferFriendsFragment;
import com.ixvafen.passwordbox.fragment.SendFeedbackFragment;
import com.ixvafen.passwordbox.fragment.SettingsFragment;
import com.ixvafen.passwordbox.fragment.UsePinCodeFragment;
import com.ixvafen.passwordbox.preference.DefaultUsername;
import com.ixvafen.passwordbox.tools.AutoLockManager;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.ixvafen.passwordbox.AppDriver.alert;
import static com.ixvafen.passwordbox.AppDriver.row;
import static com.ixvafen.passwordbox.AppDriver.tap;
import static com.ixvafen.passwordbox.AppDriver.text;
import static com.ixvafen.passwordbox.AppDriver.type;
import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings and the screens they open, from the launcher: sign-in, the drawer's settings row,
 * then the settings rows, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Every member from StandInBackend.newAccount signs in with this password.
     */
    private static final String PASSWORD = StandInBackend.PASSWORD;
    /**
     * Email of the shared member, null until account() first runs.
     */
    private static String account;

    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    private final AppDriver app = new AppDriver();

    @Test
    public void theSettingsShowTheCurrentValueOfEachRow() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SharedPreferencesHelper preferences = get(SharedPreferencesHelper.class);
        // Written straight into the preferences, with commit, before the settings open, so the
        // rows read them. 300 seconds is shown as "5 minutes".
        preferences.prefs.edit().putInt("pref_autolock_time", 300).putBoolean("pref_password_visibility", true).commit();
        preferences.setPinCodeEnabled(true);
        preferences.setPinCode("1234");

        SettingsFragment settings = app.settings(main);

        assertEquals("5 minutes", status(settings, "pref_sec_autolock"));
        assertTrue(((TwoStatePreference) settings.findPreference("pref_use_pin_code")).isChecked());
        assertEquals(main.getString(R.string.password_visibility_setting_enabled), status(settings, "pref_password_visibility"));
        // This class never adds passwords to its member, so the profile row reports 0% used.
        assertEquals("0% of your free passwords used", status(settings, "pref_account_profile"));
        // The share-by-email row's summary.
        assertEquals(main.getString(R.string.rewards_pending), settings.findPreference("pref_share_email").getSummary().toString());
    }

    @Test
    public void oneTapIsOfferedInAppsAndInTheBrowserUntilOneIsUnchecked() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);
        assertTrue(((TwoStatePreference) settings.findPreference("pref_1tap_log_to_3rd_party_apps")).isChecked());
        assertTrue(((TwoStatePreference) settings.findPreference("pref_1tap_log_over_chrome_apps")).isChecked());

        // Tapping one checked row turns only that one off.
        app.tapPreference(settings, "pref_1tap_log_to_3rd_party_apps");
        assertFalse(get(SharedPreferencesHelper.class).isLogTo3rdPartyApps());
        // The default of false means a true result proves the browser option is still stored as
        // on.
        assertTrue(get(SharedPreferencesHelper.class).prefs.getBoolean("pref_1tap_log_over_chrome_apps", false));
    }

    @Test
    public void theAutoLockDelayChosenIsKeptAndShown() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);

        app.tapPreference(settings, "pref_sec_autolock");
        AutoLockFragment autoLock = app.screen(main, AutoLockFragment.class);
        ListView delays = (ListView) autoLock.getView().findViewById(R.id.list);
        // Position 3 of the delay list is the 300-second choice, per the checks below.
        delays.performItemClick(delays.getChildAt(3), 3, 3);
        tap(main, R.id.doneButton);

        settings = app.screen(main, SettingsFragment.class);
        assertEquals("5 minutes", status(settings, "pref_sec_autolock"));
        assertEquals(300, get(SharedPreferencesHelper.class).prefs.getInt("pref_autolock_time", 0));
        // The choice reaches both the stored preference and AutoLockManager's field.
        assertEquals(300, get(AutoLockManager.class).autoLockTime);
    }

    @Test
    public void aPinIsTurnedOnOnlyWithFourDigitsThenOff() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);
        SharedPreferencesHelper preferences = get(SharedPreferencesHelper.class);

        app.tapPreference(settings, "pref_use_pin_code");
        app.screen(main, UsePinCodeFragment.class);
        type(main, R.id.pin_edittext, "123");
        // Sends done with only three digits typed.
        done(main, R.id.pin_edittext);
        app.await("the PIN screen", () -> true);
        // The PIN screen stays on top; three digits are not accepted.
        assertTrue("three digits are not a PIN", main.getFragmentManager().findFragmentById(R.id.main_content) instanceof UsePinCodeFragment);
        main.onBackPressed();
        settings = app.screen(main, SettingsFragment.class);
        // Leaving with back stores no PIN and leaves the row unchecked.
        assertFalse(preferences.isPinCodeConfigured());
        assertFalse(((TwoStatePreference) settings.findPreference("pref_use_pin_code")).isChecked());

        app.tapPreference(settings, "pref_use_pin_code");
        app.screen(main, UsePinCodeFragment.class);
        // Four digits alone finish the step; no done key is needed before settings come back.
        type(main, R.id.pin_edittext, "2468");
        settings = app.screen(main, SettingsFragment.class);
        assertTrue(preferences.isPinCodeConfigured());
        assertEquals("2468", preferences.getPinCode());
        assertTrue(((TwoStatePreference) settings.findPreference("pref_use_pin_code")).isChecked());

        // Tapping the checked row turns the PIN off and clears the stored code to an empty string.
        app.tapPreference(settings, "pref_use_pin_code");
        assertFalse(preferences.isPinCodeConfigured());
        assertEquals("", preferences.getPinCode());
        assertFalse(((TwoStatePreference) settings.findPreference("pref_use_pin_code")).isChecked());
    }

    @Test
    public void theMasterPasswordChangesAfterTheCurrentOneAndALongEnoughNewOne() throws Exception {
        // A fresh member, because changing the shared member's password would break every other
        // test that signs in with PASSWORD.
        PBManager member = StandInBackend.newAccount();
        String email = member.getDelegate().getCurrentAccountState().getMember().getEmail();
        MainActivity main = app.signedIn(email, PASSWORD);
        SettingsFragment settings = app.settings(main);
        app.tapPreference(settings, "pref_change_master_password");
        app.screen(main, ChangeMasterPasswordFragment.class);

        enter(main, "Not my pass1");
        // A wrong current password shows the invalid-current-password alert.
        assertEquals(main.getString(R.string.validation_invalid_current_password), alert());
        enter(main, PASSWORD);
        // The right one moves the same field on to the new password, as its hint shows.
        assertEquals(main.getString(R.string.common_new_master_password), ((TextView) main.findViewById(R.id.input)).getHint());
        enter(main, "abc12");
        // Five characters fail; the message is formatted with a minimum of 6.
        assertEquals(main.getString(R.string.signup_4_char_to_short, 6), alert());
        enter(main, "New secret 2");
        // Entered twice: once as the new password, once to confirm it.
        enter(main, "New secret 2");

        app.screen(main, ConfirmChangeMasterPasswordFragment.class);
        // A separate manager logs in with the new password, so the server has it.
        StandInBackend.await(StandInBackend.newManager().authentication().login(email, "New secret 2"));
    }

    @Test
    public void passwordsAreShownInClearOnceChosen() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);
        app.tapPreference(settings, "pref_password_visibility");
        PasswordVisibilityFragment visibility = app.screen(main, PasswordVisibilityFragment.class);

        ListView choices = (ListView) visibility.getView().findViewById(R.id.password_visibility_list);
        // Position 0 of the visibility list is the "show in clear" choice.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        main.onBackPressed();

        settings = app.screen(main, SettingsFragment.class);
        assertTrue(get(SharedPreferencesHelper.class).isPasswordVisible());
        assertEquals(main.getString(R.string.password_visibility_setting_enabled), status(settings, "pref_password_visibility"));
    }

    @Test
    public void feedbackIsRefusedEmptyThenStoredByTheServer() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);
        app.tapPreference(settings, "pref_send_feedback");
        SendFeedbackFragment feedback = app.screen(main, SendFeedbackFragment.class);
        // Count before sending, since earlier tests may have left feedback.
        int stored = StandInBackend.server().records("feedback").size();

        // Spaces only count as empty: the send is refused with a toast.
        type(main, R.id.send_feedback_awesome_comments, "  ");
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_feedback_send_button));
        assertEquals(main.getString(R.string.send_feedback_your_feedback_is_empty), ShadowToast.getTextOfLatestToast());

        type(main, R.id.send_feedback_awesome_comments, "Works well");
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_feedback_send_button));

        // After a send, the refer-friends screen follows.
        app.screen(main, ReferFriendsFragment.class);
        JsonArray records = StandInBackend.server().records("feedback");
        assertEquals(stored + 1, records.size());
        JsonObject sent = records.get(records.size() - 1).getAsJsonObject();
        assertEquals("Awesome", sent.get("type").getAsString());
        assertEquals("Works well", sent.get("message").getAsString());
        // The record carries the tab's type, the message and the member's email.
        assertEquals(account(), sent.get("email").getAsString());
    }

    @Test
    public void feedbackFromTheNeedsWorkTabCarriesThatTabsComment() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        app.tapPreference(app.settings(main), "pref_send_feedback");
        SendFeedbackFragment feedback = app.screen(main, SendFeedbackFragment.class);
        int stored = StandInBackend.server().records("feedback").size();
        type(main, R.id.send_feedback_awesome_comments, "Works well");

        ((TabHost) main.findViewById(R.id.send_feedback_tab_host)).getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.send_feedback_tab_awesome).getVisibility());
        type(main, R.id.send_feedback_need_work_comments, "Needs a dark mode");
        // Text typed in the awesome tab is left behind; only the visible tab's comment is sent.
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_feedback_send_button));

        app.await("the feedback", () -> StandInBackend.server().records("feedback").size() == stored + 1);
        JsonArray records = StandInBackend.server().records("feedback");
        JsonObject sent = records.get(records.size() - 1).getAsJsonObject();
        assertEquals("Needs work", sent.get("type").getAsString());
        assertEquals("Needs a dark mode", sent.get("message").getAsString());
        app.screen(main, MyPasswordsFragment.class); // sent, it goes home
    }

    @Test
    public void sharingOnFacebookOpensTheLoginOfItsSdkAndAgainOnceItIsCancelled() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);

        app.tapPreference(settings, "pref_share_facebook");

        // The SDK's LoginActivity is the next activity started; peek leaves it in the queue.
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).peekNextStartedActivity().getComponent().getClassName());
        app.shown(MainActivity.class); // the SDK's activity ran and handed back: the login was cancelled
        app.screen(main, SettingsFragment.class);

        app.tapPreference(settings, "pref_share_facebook"); // so the login starts again
        Intent again = shadowOf(app()).peekNextStartedActivity();
        // Null-safe, so a missing second start fails on the comparison and not with an exception.
        assertEquals(LoginActivity.class.getName(), again == null ? null : again.getComponent().getClassName());
    }

    @Test
    public void theOneTapSetUpUpdatesTheCatalogueFromTheServerOnceOneTapIsOnAndSaysSo() throws Exception {
        // The site is published on the server and accessibility is turned on before the wizard
        // runs.
        AppDriver.publishSite("wizard.example");
        MainActivity main = app.signedIn(account(), PASSWORD);
        app.activities.services.accessibilityOn();

        app.tapPreference(app.settings(main), "pref_1tap_wizard");

        // The connected toast marks the end of the catalogue update.
        app.await("the update's outcome", () -> main.getString(R.string.connected).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppDriver.catalogued("wizard.example"));
    }

    @Test
    public void choosingWhenTheOneTapListIsUpdatedUpdatesIt() throws Exception {
        AppDriver.publishSite("chosen.example");
        MainActivity main = app.signedIn(account(), PASSWORD);
        app.activities.services.accessibilityOn();
        SettingsFragment settings = app.settings(main);

        app.tapPreference(settings, "pref_1tap_update_settings");
        // The update-times choice opens as a list in the latest dialog.
        ListView times = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_list);
        times.performItemClick(times.getChildAt(2), 2, 2); // at any time

        app.await("the server's site", () -> AppDriver.catalogued("chosen.example"));
    }

    @Test
    public void theSyncLinkIsMailed() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);
        app.tapPreference(settings, "pref_auto_sync");
        app.screen(main, AutoSyncFragment.class);
        // Count of sync-link records before the tap.
        int mailed = StandInBackend.server().records("sync_link").size();

        tap(main, R.id.sendSyncLink);

        String sent = main.getString(R.string.settings_label_autosync_email);
        app.await("the toast", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        JsonArray records = StandInBackend.server().records("sync_link");
        assertEquals(mailed + 1, records.size());
        // The newest record is addressed to this member.
        assertEquals(account(), records.get(records.size() - 1).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void helpTopicsOpenTheirContent() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);
        app.tapPreference(settings, "pref_help");
        HelpFragment help = app.screen(main, HelpFragment.class);

        ListView topics = (ListView) help.getView().findViewById(R.id.help_listview);
        // Topic 2 is the cloud topic.
        assertEquals(main.getString(R.string.help_cloud_topic), text(topics.getChildAt(2), R.id.title));
        topics.performItemClick(topics.getChildAt(2), 2, 2);

        HelpContentFragment content = app.screen(main, HelpContentFragment.class);
        assertEquals(main.getString(R.string.help_cloud_topic), text(content.getView(), R.id.title));
        // The content view shows more than a title's worth of text.
        assertTrue(text(content.getView(), R.id.content).length() > 20);
        main.onBackPressed();
        app.screen(main, HelpFragment.class);
    }

    @Test
    public void theWelcomeVideoOpensAndBackReturnsToTheSettings() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);

        app.tapPreference(settings, "pref_video_intro");

        VideoActivity video = app.shown(VideoActivity.class);
        // The intent's URL extra points at the raw welcome video inside the app package.
        assertEquals("android.resource://com.ixvafen.passwordbox/" + R.raw.first_time_welcome_video,
                video.getIntent().getStringExtra("URL"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_view).getVisibility());
        video.onBackPressed();
        app.shown(MainActivity.class);
        app.screen(main, SettingsFragment.class);
    }

    @Test
    public void theAppIsSharedByMailWithTheReferralLink() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);
        // Expected start of the referral link: the server's URL plus /r/.
        String link = StandInBackend.server().url() + "/r/";
        // The link arrives asynchronously, so sharing waits until the private field is set.
        app.await("the referral link", () -> shareUrl(settings) != null);

        app.tapPreference(settings, "pref_share_email");

        // getNextStartedActivity consumes the chooser intent; the mail intent is wrapped inside
        // it.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail body contains the referral link.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(shareUrl(settings)));
        assertTrue(shareUrl(settings).startsWith(link));
    }

    @Test
    public void aDefaultUsernameIsAddedAndChosen() throws Exception {
        MainActivity main = app.signedIn(account(), PASSWORD);
        SettingsFragment settings = app.settings(main);
        app.tapPreference(settings, "pref_default_username");
        DefaultUsernameFragment usernames = app.screen(main, DefaultUsernameFragment.class);
        ListView list = (ListView) usernames.getView().findViewById(R.id.list_default_username);
        // The list's first row is the member's own email.
        assertEquals(account(), text(list.getChildAt(0), R.id.title));

        type(main, R.id.username_input, "ann.smith");
        // Done adds the typed username.
        done(main, R.id.username_input);
        main.onBackPressed();

        app.screen(main, SettingsFragment.class);
        // The new name becomes the chosen default.
        assertEquals("ann.smith", get(DefaultUsername.class).getUsername());
    }

    /** The status text a settings row shows. */
    private static String status(SettingsFragment settings, String key) {
        // The status is a text view inside the row found by its preference key.
        return text(row(settings, key), R.id.autoFillerServiceStatus);
    }

    /** Types into the master-password screen's field and taps its button. */
    private void enter(Activity main, String text) throws Exception {
        type(main, R.id.input, text);
        // Taps the screen's action button.
        tap(main, R.id.action);
        app.await("the step", () -> true);
    }

    /** The keyboard's done key in the field. */
    private static void done(Activity activity, int id) {
        ((TextView) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The referral link SocialSharing got from the page (null until the page answers). */
    private static String shareUrl(SettingsFragment settings) throws Exception {
        // Reads SettingsFragment's private socialSharing, then that object's private shareUrl.
        // Renaming either field makes getDeclaredField throw NoSuchFieldException.
        Field sharing = SettingsFragment.class.getDeclaredField("socialSharing");
        sharing.setAccessible(true);
        Field url = SocialSharing.class.getDeclaredField("shareUrl");
        url.setAccessible(true);
        return (String) url.get(sharing.get(settings));
    }

    /** A member of the stand-in backend (made once). */
    private static synchronized String account() throws Exception {
        // Made once under the class lock and then reused; its email is the sign-in name for most
        // tests.
        if (account == null) {
            account = StandInBackend.newAccount().getDelegate().getCurrentAccountState().getMember().getEmail();
        }
        return account;
    }
}
