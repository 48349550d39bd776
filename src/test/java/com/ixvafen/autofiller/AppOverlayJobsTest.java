/*
 * Four tests drive the app overlay through the OneTap rule. Each sets up an account, signed in or
 * not, enables 1-Tap, loads the shipped catalogue, installs the Mailbox package with its developer
 * certificate and starts the accessibility service. From there, show brings a screen to the front,
 * and the rule's window lookup tells which floating windows are on screen. The tests cover filling
 * the picked account, the tutorial shown once, dismissing an app's overlay for good and restoring
 * it from the dismissed apps list, and the sign-in offer when signed out.
 */
package com.ixvafen.autofiller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.SplashActivity;
import com.ixvafen.passwordbox.fragment.Dismissed1TapAppsFragment;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.ui.accessibility.DismissedOneTapAppAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import wei.mark.standout.ui.Window;

import static com.ixvafen.autofiller.Screens.MAILBOX;
import static com.ixvafen.autofiller.Screens.MAILBOX_DEVELOPER;
import static com.ixvafen.autofiller.Screens.clicked;
import static com.ixvafen.passwordbox.AppGraph.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 1-Tap over the login screens of other apps: the accessibility service sees a screen of the
 * catalogue, the overlay lists the user's accounts for the app, and picking one fills the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOverlayJobsTest {

    /**
     * Each row is {name, url, domain, login, password}, as signedInWith reads it. Two rows share
     * the mailbox.example domain and one does not, which is why the overlay lists two accounts.
     */
    private static final String[][] LOGINS = {
            {"Mailbox work", "https://mailbox.example/login", "mailbox.example", "ann@work.example", "w0rk pass"},
            {"Mailbox home", "https://mailbox.example/login", "mailbox.example", "ann@home.example", "h0me pass"},
            {"Webmail", "https://webmail.example/login", "webmail.example", "ann", "web pass"},
    };

    @Rule
    public final OneTap device = new OneTap();

    @Test
    public void aCataloguedLoginScreenListsTheAppsAccountsAndThePickedOneFillsIt() {
        device.signedInWith(LOGINS);
        // The second test runs without this setting and gets the tutorial window above the
        // overlay.
        new SharedPreferencesHelper(app()).setOverlayTutorialState(1);
        device.enabled().withShippedCatalogue().installed(MAILBOX, "Mailbox", 7, MAILBOX_DEVELOPER).accessibilityServiceStarted();
        Screens.Screen signIn = Screens.mailboxSignIn();

        device.show(signIn);

        Window overlay = OneTap.window(OverlayWindow.WINDOW_ID);
        assertNotNull("the overlay is shown", overlay);
        ListView accounts = (ListView) overlay.findViewById(R.id.container_multi_accounts_list);
        assertEquals(View.VISIBLE, accounts.getVisibility());
        // the list has a padding header
        OverlayMultiAccountAdapter adapter = (OverlayMultiAccountAdapter) ((HeaderViewListAdapter) accounts.getAdapter()).getWrappedAdapter();
        // Two rows, because the webmail login of the table is left out.
        assertEquals(2, adapter.getCount());
        View home = null;
        // Rows are found by their label rather than by position, so the test does not depend on
        // the adapter's order.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, accounts);
            if ("Mailbox home".equals(((TextView) row.findViewById(R.id.overlayMultiAccountLabel)).getText().toString())) {
                home = row;
            }
        }
        assertNotNull("the home account is listed", home);

        home.performClick();
        // The fill is delayed work on the main thread. Letting 300 ms pass runs it, so the
        // assertions below see the closed overlay and the filled, clicked screen.
        device.after(Duration.ofMillis(300));

        assertNull("the overlay closes", OneTap.window(OverlayWindow.WINDOW_ID));
        assertEquals("ann@home.example", signIn.node("email").getText().toString());
        assertEquals("h0me pass", signIn.node("password").getText().toString());
        assertTrue(clicked(signIn.node("sign_in")));
    }

    @Test
    public void theOverlayTutorialShowsOnlyTheFirstTime() {
        device.signedInWith(LOGINS);
        device.enabled().withShippedCatalogue().installed(MAILBOX, "Mailbox", 7, MAILBOX_DEVELOPER).accessibilityServiceStarted();

        device.show(Screens.mailboxSignIn());
        Window tutorial = OneTap.window(OverlayTutorialWindow.WINDOW_ID);
        assertNotNull("the tutorial is shown", tutorial);
        assertNotNull("above the overlay", OneTap.window(OverlayWindow.WINDOW_ID));
        tutorial.findViewById(R.id.fragment_overlay_tutorial_btn_close).performClick();
        // Runs the work the close button started, so the tutorial window is gone before the next
        // screen is shown.
        device.run();
        assertNull(OneTap.window(OverlayTutorialWindow.WINDOW_ID));

        // Going to the inbox and back brings the sign-in screen to the front again, as a second
        // visit would, so the overlay is decided anew.
        device.show(Screens.mailboxInbox());
        device.show(Screens.mailboxSignIn());

        assertNotNull(OneTap.window(OverlayWindow.WINDOW_ID));
        assertNull("no tutorial the second time", OneTap.window(OverlayTutorialWindow.WINDOW_ID));
    }

    @Test
    public void anAppsOverlayDismissedForeverStaysHiddenUntilTheDismissedAppsListEnablesItAgain() {
        device.enabled().withShippedCatalogue().installed(MAILBOX, "Mailbox", 7, MAILBOX_DEVELOPER).accessibilityServiceStarted();
        device.show(Screens.mailboxSignIn());
        Window overlay = OneTap.window(OverlayWindow.WINDOW_ID);
        // The close button does not end the overlay yet: it shows the dismiss choice, which names
        // the app by its installed label.
        overlay.findViewById(R.id.btnClose).performClick();
        View dismiss = overlay.findViewById(R.id.lytDismissOverlay);
        assertEquals(View.VISIBLE, dismiss.getVisibility());
        assertTrue(((TextView) dismiss.findViewById(R.id.txtDismissMessage)).getText().toString().contains("Mailbox"));

        dismiss.findViewById(R.id.btnCloseForever).performClick();
        device.run();
        assertNull(OneTap.window(OverlayWindow.WINDOW_ID));
        assertEquals(app().getString(R.string.main_toast_dismissed_overlay), ShadowToast.getTextOfLatestToast());
        // The same leave-and-return as in the tutorial test; the dismissal survives it.
        device.show(Screens.mailboxInbox());
        device.show(Screens.mailboxSignIn());
        assertNull("the app's overlay stays hidden", OneTap.window(OverlayWindow.WINDOW_ID));

        // A bare activity hosts the settings fragment that lists the dismissed apps.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        settings.getFragmentManager().beginTransaction()
                .add(android.R.id.content, Dismissed1TapAppsFragment.newInstance(settings)).commitNow();
        final ListView dismissed = (ListView) settings.findViewById(R.id.list_curated_apps);
        // The list's adapter is set only once the dismissed apps are loaded, so the test waits for
        // it instead of reading it right away.
        device.await("the dismissed apps", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dismissed.getAdapter() != null;
            }
        });
        assertEquals(1, dismissed.getAdapter().getCount());
        View mailbox = dismissed.getAdapter().getView(0, null, dismissed);
        assertEquals("Mailbox", ((TextView) mailbox.findViewById(R.id.label)).getText().toString());
        ((DismissedOneTapAppAdapter) dismissed.getAdapter()).onItemClick(dismissed, mailbox, 0, 0);
        // The row click opens a dialog, and confirming that dialog is what enables the app's
        // overlay again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        device.show(Screens.mailboxInbox());
        device.show(Screens.mailboxSignIn());
        assertNotNull("the overlay is back", OneTap.window(OverlayWindow.WINDOW_ID));
    }

    @Test
    public void signedOutTheOverlayOffersToSignIn() {
        device.enabled().withShippedCatalogue().installed(MAILBOX, "Mailbox", 7, MAILBOX_DEVELOPER).accessibilityServiceStarted();

        device.show(Screens.mailboxSignIn());

        Window overlay = OneTap.window(OverlayWindow.WINDOW_ID);
        assertNotNull("the overlay is shown", overlay);
        assertEquals(app().getString(R.string.standout_locked_no_auth_message),
                ((TextView) overlay.findViewById(R.id.unlogged_main_text)).getText().toString());
        // Tapping the locked view closes the overlay and starts the splash activity, which the
        // next started activity confirms.
        overlay.findViewById(R.id.unlock_tap_view).performClick();
        device.run();

        assertNull(OneTap.window(OverlayWindow.WINDOW_ID));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }
}
