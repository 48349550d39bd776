/*
 * Drives the app's first screens under Robolectric, starting from the launcher intent that the
 * package manager resolves and following each started intent by hand. launch() builds the first
 * activity, next() waits for the intent the app queues and builds that activity, and toSignUp()
 * chains both through the tour's register button. Each test begins with
 * StandInBackend.newManager(), and the rule closes WebViews after it. Interaction goes through
 * click(), swipeLeft() and field reads that idle the main looper after each action. The analytics
 * test reads a private static field by reflection.
 */
package com.ixvafen.passwordbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvafen.autofiller.PasswordBoxAccessibilityServiceImpl;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.ui.ValidatableEditText;
import com.ixvafen.passwordbox.ui.ViewPager;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.await;
import static com.ixvafen.passwordbox.AppGraph.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first screens, from the launcher activity as the manifest declares it: the tour, sign-up and the
 * kill-switch alert.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * A rule, so the WebViews opened during a test are closed after each test.
     */
    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    @Before
    public void pointTheAppAtTheStandInBackend() throws Exception {
        // Runs before each test, so each test starts with a new manager from StandInBackend rather
        // than one left by an earlier test.
        StandInBackend.newManager();
    }

    @Test
    public void firstLaunchShowsTheTour() throws Exception {
        // The splash is the launcher activity; on a first launch it must hand over to the tour and
        // finish itself, as the assertion below checks.
        Activity splash = launch();
        Activity tour = next(TourActivity.class);

        assertTrue(splash.isFinishing());
        assertNotNull(tour.findViewById(R.id.tour_button_register));
        assertNotNull(tour.findViewById(R.id.tour_button_login));
    }

    @Test
    public void theTourPagesSwipe() throws Exception {
        launch();
        Activity tour = next(TourActivity.class);
        ViewPager pager = (ViewPager) tour.findViewById(R.id.view_tour__pager);
        ViewGroup indicator = (ViewGroup) tour.findViewById(R.id.view_tour__pageIndicator);
        // The page index is read from the field currentItem directly; it starts at 0, the first
        // page.
        assertEquals(0, pager.currentItem);

        // The flick crosses five sixths of the pager's width and must move it by exactly one page,
        // from 0 to 1.
        swipeLeft(pager);

        assertEquals(1, pager.currentItem);
        // The indicator's children follow the pages: after the swipe the second dot is selected
        // and the first is cleared.
        assertTrue(indicator.getChildAt(1).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());
    }

    @Test
    public void signUpRefusesBadFieldsThenCreatesTheAccountOnTheServer() throws Exception {
        Activity signUp = toSignUp();
        ValidatableEditText name = (ValidatableEditText) signUp.findViewById(R.id.name_column);
        ValidatableEditText email = (ValidatableEditText) signUp.findViewById(R.id.email_column);
        ValidatableEditText password = (ValidatableEditText) signUp.findViewById(R.id.password_column);

        // Submitting the empty form shows all three field errors at once rather than stopping at
        // the first.
        click(signUp, R.id.button_signup);
        assertEquals("Must be at least 3 characters long.", shownError(name));
        assertEquals("Enter a valid email address.", shownError(email));
        assertEquals("Must be at least 6 characters long.", shownError(password));

        // "Ann Lee" has 7 characters and passes, but "ann@example" is still refused as an email
        // and "abc12" has 5 characters, one short of the 6 its message asks for, so those two
        // errors stay.
        name.setText("Ann Lee");
        email.setText("ann@example");
        password.setText("abc12");
        click(signUp, R.id.button_signup);
        assertNull(shownError(name));
        assertEquals("Enter a valid email address.", shownError(email));
        assertEquals("Must be at least 6 characters long.", shownError(password));

        // A mixed-case address and the backend's known password; confirm() submits, then retypes
        // the password on the confirmation step.
        email.setText("Ann.Lee@Example.com");
        password.setText(StandInBackend.PASSWORD);
        confirm(signUp);

        // Reaching MainActivity means the sign-up went through; the check below uses the address
        // in lower case.
        next(MainActivity.class);
        // The account is on the server under the normalized email: the SDK logs in to it.
        StandInBackend.loggedIn("ann.lee@example.com");
    }

    @Test
    public void anEmailAlreadyUsedGoesToTheAlreadyRegisteredScreen() throws Exception {
        // An account must already exist on the server, so that the sign-up below hits an address
        // that is taken.
        StandInBackend.newAccount();
        Activity signUp = toSignUp();
        ((ValidatableEditText) signUp.findViewById(R.id.name_column)).setText("Someone Else");
        ((ValidatableEditText) signUp.findViewById(R.id.email_column)).setText("member1@example.com");
        ((ValidatableEditText) signUp.findViewById(R.id.password_column)).setText("another pass");
        confirm(signUp);

        // The same activity switches to the already-registered view rather than the invalid-email
        // one, and starts no other activity.
        await(() -> shown(signUp, R.id.already_registered));
        assertFalse(shown(signUp, R.id.invalid_email));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theKillSwitchAlertShowsWhenTheStoredMinimumVersionIsAboveTheInstalledOne() throws Exception {
        // A stored minimum of 99.0.0 is above the installed version, so the splash must stop at
        // the alert; commit() writes synchronously, so the value is stored before launch() runs.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_min_version", "99.0.0").commit();

        Activity splash = launch();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        // The dialog shows its title upper-cased, so the string resource with this id is
        // upper-cased before the comparison.
        assertEquals(splash.getString(0x7f0e00fa).toUpperCase(), shadowOf(alert).getTitle().toString());
        assertNull("the splash waits on the alert", shadowOf(app()).getNextStartedActivity());
    }

    /** The launcher activity as the manifest declares it. */
    private static Activity launch() throws Exception {
        // The package manager resolves the launcher from the manifest, so the test follows
        // whichever activity is declared there instead of naming a class.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = start(intent);
        // Runs pending main-looper work so that the splash can queue its next activity before a
        // caller looks for it.
        idle();
        return activity;
    }

    /** The next activity the app started, started as the activity manager would. */
    private static Activity next(Class<? extends Activity> expected) throws Exception {
        // Activities start asynchronously, so this waits until an intent is queued; peek leaves
        // the intent in the queue for getNextStartedActivity to take.
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Fails when the app went to a screen other than the expected one.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the activity built is the one the app
        // asked for; the cast is unchecked because Class.forName returns Class<?>.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity toSignUp() throws Exception {
        launch();
        Activity tour = next(TourActivity.class);
        click(tour, R.id.tour_button_register);
        return next(SignUpActivity.class);
    }

    @Test
    public void theAnalyticsFollowTheOneTapAccessibilitySettingFromTheStart() throws Exception {
        // Accessibility is switched on and only the app's own service is listed, in the flattened
        // "package/class" form that the setting stores.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        accessibilityServices(new ComponentName(app(), PasswordBoxAccessibilityServiceImpl.class).flattenToString());
        assertEquals("true", superProperty("1_tap_sys_setting_enabled"));
        // An empty list turns the service off, and the property must follow it to false.
        accessibilityServices("");
        assertEquals("false", superProperty("1_tap_sys_setting_enabled"));
    }

    /** The user changes the enabled accessibility services; the app reads them 3 s later. */
    private static void accessibilityServices(String services) {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
        // Moves the main looper's clock 3 seconds on, so that the app's delayed read of the
        // setting runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A property the analytics add to each event they send (none leaves the device here, so it is read). */
    private static String superProperty(String name) throws Exception {
        // superProperties is a private static field of AnalyticsToolbox; get(null) works because
        // it is static, and optString gives null when the property is absent.
        Field properties = AnalyticsToolbox.class.getDeclaredField("superProperties");
        properties.setAccessible(true);
        return ((JSONObject) properties.get(null)).optString(name, null);
    }

    /** Sends the form, then types the master password again on the confirmation step. */
    private static void confirm(Activity signUp) throws Exception {
        // Read before the first click, so the same text can be typed again on the confirmation
        // step.
        String password = ((ValidatableEditText) signUp.findViewById(R.id.password_column)).getText();
        click(signUp, R.id.button_signup);
        // The confirmation input appears only after the first click; waiting for it keeps setText
        // from acting on a view that isn't there.
        await(() -> signUp.findViewById(R.id.signup_confirm_password_input) != null);
        ((TextView) signUp.findViewById(R.id.signup_confirm_password_input)).setText(password);
        click(signUp, R.id.button_signup);
    }

    private static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a button that does nothing.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view counts as not shown; isShown also needs every ancestor to be visible.
        return view != null && view.isShown();
    }

    /** The error text a field shows, or null when it shows none. */
    private static String shownError(ValidatableEditText field) {
        // Takes the first visible TextView child other than the edit text itself as the error; for
        // example, an empty name shows "Must be at least 3 characters long.".
        for (int i = 0; i < field.getChildCount(); i++) {
            View child = field.getChildAt(i);
            if (child != field.editText && child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    /** A finger flicks from the right edge to the left. */
    private static void swipeLeft(View view) {
        long time = SystemClock.uptimeMillis();
        int width = view.getWidth();
        int y = view.getHeight() / 2;
        // For a width of 600: down at x=590, five moves 10 ms apart to 490, 390, 290, 190 and 90
        // (step*width/6 rounds down), then up at x=10 at 60 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * step, MotionEvent.ACTION_MOVE, width - 10 - step * width / 6, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 10, y, 0));
        // Lets the pager settle on its new page before currentItem is read.
        idle();
    }
}
