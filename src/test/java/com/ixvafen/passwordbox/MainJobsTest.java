/*
 * Tests sign-in and the main screen end to end, each starting from a fresh app with an AppDriver
 * whose Activities object follows the activities the app starts. Tests either sign in through the
 * tour with one member created once and cached in a static field, or seed an earlier session with
 * OfflineLoginJobsTest.earlierSession and preferences before launching. Every wait polls through
 * driver.await, which idles the main looper and follows the activities until the condition holds
 * or 60 seconds pass. The offline test changes the ServerSetting system property, and the @After
 * method calls StandInBackend.server() after every test.
 */
package com.ixvafen.passwordbox;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.network.ServerSetting;
import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.local.OfflineLoginJobsTest;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.fragment.AutoLockFragment;
import com.ixvafen.passwordbox.fragment.BrowserFragment;
import com.ixvafen.passwordbox.fragment.EditAccountFragment;
import com.ixvafen.passwordbox.fragment.MyPasswordsFragment;
import com.ixvafen.passwordbox.fragment.SettingsFragment;
import com.ixvafen.passwordbox.fragment.WalletListFragment;
import com.ixvafen.passwordbox.fragment.menu.DebugMenuFragment;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.tools.AutoLockManager;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.ui.DrawerLayout;
import com.ixvafen.passwordbox.ui.generator.PasswordGeneratorFragment;
import com.ixvafen.passwordbox.ui.legacy.LegacyFragment;
import com.ixvafen.passwordbox.ui.pincode.PincodeActivity;
import com.ixvafen.passwordbox.ui.safenotes.SafenotesFragment;
import com.ixvafen.stubs.start.Activities;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in and the main screen, from the launcher activity as the manifest declares it, the
 * activities followed as the activity manager would: the sign-in screen, offline sign-in, the
 * drawer and its rows, back, the PIN and fingerprint locks, auto-lock, the lock in the drawer and a
 * second account on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * The sign-ins below submit this password together with the email that account() returns.
     */
    private static final String PASSWORD = StandInBackend.PASSWORD;
    /**
     * Static because JUnit builds a new instance for each test; it stays null until the first
     * account() call, so the member is made once and shared by later tests.
     */
    private static String account;

    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    /**
     * One driver per test instance; its activities field stays null until launch() or a test
     * assigns it.
     */
    private final AppDriver driver = new AppDriver();

    /** The offline job points the app at a closed port. */
    @After
    public void pointTheAppAtTheStandInBackendAgain() throws Exception {
        // Only the call's effect is wanted; its result is dropped.
        StandInBackend.server();
    }

    @Test
    public void signInShowsTheMessagesOfAnEmptyFieldAndAWrongPasswordThenOpensThePasswords() throws Exception {
        // The member is made before the launch, so the first sign-in already has an account to
        // accept.
        String email = account();
        launch();
        tap(shown(TourActivity.class), R.id.tour_button_login);
        SignInActivity signIn = shown(SignInActivity.class);

        // Both fields are still empty; the message is read at once, with no wait, so this check
        // does not need the server.
        tap(signIn, R.id.signin_button);
        assertEquals(signIn.getString(R.string.signin_empty_field), message(signIn));

        submit(signIn, email, "Wrong pass1");
        // A wrong password needs the server's answer, so the message is polled rather than read at
        // once.
        await("the refusal", () -> signIn.getString(R.string.signin_wrong_credentials).equals(message(signIn)));

        submit(signIn, email, PASSWORD);
        assertEquals("Example", passwordsShown(shown(MainActivity.class)));
    }

    @Test
    public void signInWorksOfflineWithTheDataOfAnEarlierSignInWhenTheServerIsDown() throws Exception {
        // Port 0 asks the system for a free port, which the socket frees when it closes at the end
        // of the try block, leaving nothing listening at the address the app is given.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        SessionManager session = get(SessionManager.class);
        OfflineLoginJobsTest.earlierSession(session);
        // Auto-login is turned off, and the test expects the launch to stop at SignInActivity with
        // the earlier account's email already filled in.
        session.sessionPreferences.sharedPreferences.edit().putBoolean("pref_is_autologin_enabled", false).commit();

        launch();
        SignInActivity signIn = shown(SignInActivity.class);
        assertEquals("the account signed in last", OfflineLoginJobsTest.EMAIL, text(signIn, R.id.signin_email));
        submit(signIn, OfflineLoginJobsTest.EMAIL, OfflineLoginJobsTest.PASSWORD);

        assertEquals("Example", passwordsShown(shown(MainActivity.class)));
    }

    @Test
    public void theDrawerOpensAndEachRowOpensItsScreen() throws Exception {
        MainActivity main = signedIn();
        // Indexed by drawer row: row i must open screens[i].
        Class<?>[] screens = {MyPasswordsFragment.class, BrowserFragment.class, SafenotesFragment.class,
                WalletListFragment.class, PasswordGeneratorFragment.class, LegacyFragment.class, SettingsFragment.class,
                DebugMenuFragment.class};
        ListView rows = (ListView) main.findViewById(R.id.left_drawer);
        // There may be 7 rows, when the debug menu is not listed, or 8; with 7 rows the loop never
        // reaches DebugMenuFragment.
        assertTrue(rows.getCount() >= screens.length - 1); // the debug menu is listed in debuggable builds

        // Rows are visited from the last one down, so the walk ends on row 0, the passwords
        // screen.
        for (int row = rows.getCount() - 1; row >= 0; row--) {
            openRow(main, row);
            Class<?> expected = screens[row];
            await(expected.getSimpleName(), () -> expected.isInstance(FragmentUtils.getVisibleFragment(main)));
            assertFalse("the drawer closes", ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen());
        }
    }

    @Test
    public void theDebugMenuIsListedAndFlagsAnIssueOnTheOneTapServer() throws Exception {
        MainActivity main = signedIn();
        assertEquals("Debug menu", ((ListView) main.findViewById(R.id.left_drawer)).getItemAtPosition(7));
        // The flags already recorded are counted first, so the new flag is at index flags whatever
        // earlier tests left: 2 recorded before means the new one is at index 2 and the size
        // becomes 3.
        int flags = StandInBackend.server().records("signature_flag").size();
        openRow(main, 7);
        await("the debug menu", () -> FragmentUtils.getVisibleFragment(main) instanceof DebugMenuFragment);

        tap(main, R.id.menu_flag_issue);

        await("the flag", () -> StandInBackend.server().records("signature_flag").size() == flags + 1);
        JsonObject flag = StandInBackend.server().records("signature_flag").get(flags).getAsJsonObject();
        // The flag must carry the device's ANDROID_ID as its distinctId.
        String device = Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertNotNull(device);
        assertEquals("the device's id", device, flag.get("distinctId").getAsString());
    }

    @Test
    public void theDebugMenusOneTapItemsUpdateTheCatalogueFromTheServerAndResetItToTheShippedOne() throws Exception {
        // The site is published before the sign-in, so it is on the server when the update is
        // fetched.
        AppDriver.publishSite("debug.example");
        MainActivity main = signedIn();
        // Accessibility is reported on by the services of the followed activities before the debug
        // menu's actions run.
        driver.activities.services.accessibilityOn();
        openRow(main, 7);
        await("the debug menu", () -> FragmentUtils.getVisibleFragment(main) instanceof DebugMenuFragment);

        // This first action loads the server's catalogue, which includes the site published above.
        tap(main, R.id.menu_check_for_updates_real_ota);
        await("the server's site", () -> AppDriver.catalogued("debug.example"));

        // This second action resets the catalogue: the published site goes while the shipped
        // webmail.example stays.
        tap(main, R.id.menu_fake_ota_install_staging);
        await("the reset", () -> !AppDriver.catalogued("debug.example"));
        assertTrue("the shipped sites", AppDriver.catalogued("webmail.example"));
    }

    @Test
    public void backClosesAScreenThenTheApp() throws Exception {
        MainActivity main = signedIn();
        openRow(main, 6);
        await("the settings", () -> FragmentUtils.getVisibleFragment(main) instanceof SettingsFragment);
        PreferenceFragment settings = (PreferenceFragment) FragmentUtils.getVisibleFragment(main);
        // The preference's click listener is called directly instead of tapping its row in the
        // list.
        settings.findPreference("pref_sec_autolock").getOnPreferenceClickListener()
                .onPreferenceClick(settings.findPreference("pref_sec_autolock"));
        await("the auto-lock screen", () -> FragmentUtils.getVisibleFragment(main) instanceof AutoLockFragment);

        // The first back pops the auto-lock screen and the second finishes MainActivity, after
        // which no activity is left on top.
        main.onBackPressed();
        await("back to the settings", () -> FragmentUtils.getVisibleFragment(main) instanceof SettingsFragment);
        main.onBackPressed();
        await("the app closed", () -> driver.activities.top() == null);
    }

    @Test
    public void withAPinTheNextStartAsksForItAndAWrongPinIsRefused() throws Exception {
        SharedPreferencesHelper preferences = get(SharedPreferencesHelper.class);
        OfflineLoginJobsTest.earlierSession(get(SessionManager.class));
        preferences.setPinCodeEnabled(true);
        // The PIN is stored before the launch, so the start shows PincodeActivity instead of the
        // passwords.
        preferences.setPinCode("1234");

        launch();
        PincodeActivity pin = shown(PincodeActivity.class);
        // Four digits are checked as soon as they are typed; no wait is needed before reading the
        // error.
        type(pin, R.id.pin_edittext, "0000");
        assertEquals(pin.getString(R.string.pin_wrong), text(pin, R.id.pincode_error));
        assertFalse(pin.isFinishing());

        type(pin, R.id.pin_edittext, "1234");
        // The right PIN finishes the screen with RESULT_OK instead of leaving it open.
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    @Test
    public void aThirdWrongPinSignsOutAlsoWhenTheScreenWasRecreatedBetween() throws Exception {
        SharedPreferencesHelper preferences = get(SharedPreferencesHelper.class);
        OfflineLoginJobsTest.earlierSession(get(SessionManager.class));
        preferences.setPinCodeEnabled(true);
        preferences.setPinCode("1234");
        // Built outside the driver so it can be recreated; setup() runs create, start and resume.
        ActivityController<PincodeActivity> screen = Robolectric.buildActivity(PincodeActivity.class).setup();
        type(screen.get(), R.id.pin_edittext, "0000");
        type(screen.get(), R.id.pin_edittext, "0000");

        // the screen turns: Android builds it again from its saved state
        PincodeActivity turned = screen.recreate().get();
        // Two wrong PINs were typed before the recreation, so this is the third; the count has to
        // survive the saved state for the sign-out to happen.
        type(turned, R.id.pin_edittext, "0000");

        // The intent started from the recreated activity shows where the third wrong PIN leads.
        Intent next = shadowOf(turned).getNextStartedActivity();
        assertNotNull("the third wrong pin signs out", next);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fingerprintUnlockWithoutAFingerprintSensorFallsBackToSignIn() throws Exception {
        SharedPreferencesHelper preferences = get(SharedPreferencesHelper.class);
        OfflineLoginJobsTest.earlierSession(get(SessionManager.class));
        // Robolectric's device has no fingerprint sensor, so this setting cannot be used at the
        // next start.
        preferences.setFingerprintUnlock(true);

        launch();

        shown(SignInActivity.class);
        assertEquals(app().getString(R.string.fingerprint_unusable), ShadowToast.getTextOfLatestToast());
        // The fallback clears both the fingerprint setting and the PIN configuration, and a toast
        // explains why.
        assertFalse(preferences.isFingerprintUnlockEnabled());
        assertFalse(preferences.isPinCodeConfigured());
    }

    @Test
    public void autoLockReturnsToSignInAfterTheChosenTimeWithoutActivity() throws Exception {
        MainActivity main = signedIn();
        AutoLockManager autoLock = get(AutoLockManager.class);
        // as the auto-lock screen saves a choice of 30 seconds
        get(SharedPreferencesHelper.class).preferences.edit().putInt("pref_autolock_time", 30).commit();
        autoLock.startAutoLock();

        // Worked times with a 30 second limit: 20 seconds pass, a touch restarts the count, 20
        // more pass (20 since the touch, still under 30), then 11 more bring it to 31 and the lock
        // fires.
        passes(Duration.ofSeconds(20), autoLock);
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        passes(Duration.ofSeconds(20), autoLock);
        assertTrue("a touch restarts the time", driver.activities.top() == main);

        // 31 seconds since the touch exceeds the 30 second choice, so sign-in is shown with the
        // session-expired message.
        passes(Duration.ofSeconds(11), autoLock);
        SignInActivity signIn = shown(SignInActivity.class);
        assertEquals(signIn.getString(R.string.alert_session_expired), message(signIn));
        assertEquals(SessionState.NONE, get(SessionManager.class).sessionState);
    }

    @Test
    public void theLockInTheDrawerLogsOut() throws Exception {
        MainActivity main = signedIn();
        openDrawer(main);

        // The drawer's footer is the lock; it must be open before the footer can be tapped.
        tap(main, R.id.left_drawer_footer);

        SignInActivity signIn = shown(SignInActivity.class);
        // The lock reaches sign-in with ERROR_UNKNOWN as the kicked-out cause, and auto-login is
        // turned off.
        assertEquals(SignInActivity.KickedOutCause.ERROR_UNKNOWN, signIn.getIntent().getSerializableExtra(SignInActivity.EXTRA_KICKED_OUT_CAUSE));
        SessionManager session = get(SessionManager.class);
        assertEquals(SessionState.NONE, session.sessionState);
        assertFalse("no auto-login at the next start", session.isAutoLoginEnabled());
    }

    @Test
    public void anotherAccountSigningInResetsThePerAccountSettings() throws Exception {
        // The tour member signs in over an earlier session of OfflineLoginJobsTest's account, so
        // the device sees a second account.
        String email = account();
        SessionManager session = get(SessionManager.class);
        OfflineLoginJobsTest.earlierSession(session);
        session.sessionPreferences.sharedPreferences.edit().putBoolean("pref_is_autologin_enabled", false).commit();
        SharedPreferencesHelper preferences = get(SharedPreferencesHelper.class);
        // Seeded values that the new account's sign-in must reset: auto-lock 300, tutorial shown,
        // 5 logins.
        preferences.prefs.edit().putInt("pref_autolock_time", 300).putBoolean("pref_drawer_tutorial_displayed", true)
                .putInt("pref_login_count", 5).commit();

        launch();
        submit(shown(SignInActivity.class), email, PASSWORD);
        shown(MainActivity.class);

        assertEquals(email, session.sessionPreferences.getEmail());
        // After the reset, auto-lock is -1 in both the preferences and the manager, the tutorial
        // flag is removed and the login count counts only this sign-in.
        assertEquals(-1, preferences.prefs.getInt("pref_autolock_time", 0));
        assertEquals(-1, get(AutoLockManager.class).autoLockTime);
        assertFalse(preferences.prefs.contains("pref_drawer_tutorial_displayed"));
        assertEquals("this sign-in only", 1, preferences.getLoginCount());
    }

    @Test
    public void theOneTapLaunchModeWithAnAddressOpensTheNewAccountEditorOverThePasswords() throws Exception {
        // Activities is built here instead of through launch(), because the app is started by
        // launchWithExtras and not by the launcher intent.
        driver.activities = new Activities(app(), new PrintStream(OutputStream.nullOutputStream()));
        MainActivity.launchWithExtras(app(), MainActivity.LaunchMode.NEW_ASSET_WITH_URL, "https://shop.example/login");
        // Following picks up the activity that launchWithExtras started.
        driver.activities.follow();
        MainActivity main = shown(MainActivity.class);

        await("the editor", () -> FragmentUtils.getVisibleFragment(main) instanceof EditAccountFragment);
        assertEquals("https://shop.example/login", text(main, R.id.account_url_edit));
        // Back pops the editor and leaves the passwords screen under it.
        main.onBackPressed();
        await("the passwords", () -> FragmentUtils.getVisibleFragment(main) instanceof MyPasswordsFragment);
    }

    /** A member of the stand-in backend with one saved password, "Example" (made once). */
    private static synchronized String account() throws Exception {
        // The synchronized method and the null check together make the member only once per run.
        if (account == null) {
            PBManager java = StandInBackend.newAccount();
            // The asset's password is encrypted with the member's content encryption key in hex,
            // taken from the account state.
            String cek = java.getDelegate().getCurrentAccountState().getKeyMaterial().getContentEncryptionKeyAsHexString();
            NamedAsset asset = new NamedAsset();
            asset.setPasswordK(SimpleCryptoUtils.encryptData("pa55 word", cek));
            // Waits for the server to create the asset before the email is cached, so no later
            // test sees the member without its password.
            StandInBackend.await(java.assets().createAsset(asset));
            account = java.getDelegate().getCurrentAccountState().getMember().getEmail();
        }
        return account;
    }

    /** The SDK's asset has no name or address; the backend keeps what it is sent (Gson sends these too). */
    @SuppressWarnings("unused")
    static final class NamedAsset extends Asset {
        /**
         * This name is what passwordsShown expects to find first on the passwords screen.
         */
        final String name = "Example";
        final String url = "https://example.com/login";
        final String domain = "example.com";
        final String login = "ann";
    }

    /** The first start on the device, then sign-in from the tour with the account. */
    private MainActivity signedIn() throws Exception {
        String email = account();
        launch();
        tap(shown(TourActivity.class), R.id.tour_button_login);
        submit(shown(SignInActivity.class), email, PASSWORD);
        MainActivity main = shown(MainActivity.class);
        await("the passwords", () -> FragmentUtils.getVisibleFragment(main) instanceof MyPasswordsFragment);
        return main;
    }

    /** The launcher activity as the manifest declares it. */
    private void launch() {
        driver.launch();
    }

    /** The activity on top once it is of the type. */
    private <T extends Activity> T shown(Class<T> type) throws Exception {
        return driver.shown(type);
    }

    /** Follows the activities, the app's clock going on, until the condition holds. */
    private void await(String what, Callable<Boolean> condition) throws Exception {
        driver.await(what, condition);
    }

    /** Time passes: the lock thread runs its due checks, then the app what they posted. */
    private void passes(Duration duration, AutoLockManager autoLock) {
        // Time moves on the shadow clock only; the lock thread's due messages run only when its
        // looper is idled.
        ShadowSystemClock.advanceBy(duration);
        // Idles the lock thread's looper only while that thread is alive.
        if (autoLock.lockThread.isAlive()) {
            shadowOf(autoLock.lockThread.getLooper()).idle();
        }
        // Following afterwards lets the app act on what the lock checks posted, such as starting
        // sign-in.
        driver.activities.follow();
    }

    /** Home in the action bar, then the drawer's slide. */
    private void openDrawer(MainActivity main) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        await("the drawer open", () -> ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen());
    }

    /** Opens the drawer and taps the row. */
    private void openRow(MainActivity main, int row) throws Exception {
        openDrawer(main);
        ListView rows = (ListView) main.findViewById(R.id.left_drawer);
        rows.performItemClick(rows.getChildAt(row), row, row);
    }

    /** The name of the first password group of the passwords screen. */
    private String passwordsShown(MainActivity main) throws Exception {
        // Waits for both the passwords screen and at least one group, since the groups can arrive
        // after the screen shows.
        await("the passwords", () -> FragmentUtils.getVisibleFragment(main) instanceof MyPasswordsFragment
                && ((AdapterView<?>) main.findViewById(R.id.group_grid)).getCount() > 0);
        // The first grid item is read as an AssetGroup and its assetName returned.
        return ((AssetGroup) ((AdapterView<?>) main.findViewById(R.id.group_grid)).getItemAtPosition(0)).assetName;
    }

    private static void tap(Activity activity, int id) {
        // A disabled view fails here instead of being clicked; performClick must also report that
        // a click listener ran.
        assertTrue(activity.findViewById(id).isEnabled());
        assertTrue(activity.findViewById(id).performClick());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills both fields, then taps the button, the order in which a person submits.
     */
    private static void submit(SignInActivity signIn, String email, String password) {
        type(signIn, R.id.signin_email, email);
        type(signIn, R.id.signin_password, password);
        tap(signIn, R.id.signin_button);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sign-in's messages, such as the empty-field, wrong-credentials and session-expired ones, are
     * read from this one text view.
     */
    private static String message(Activity signIn) {
        return text(signIn, R.id.signin_message);
    }
}
