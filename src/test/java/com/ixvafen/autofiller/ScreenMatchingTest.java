/*
 * Drives the autofill service end to end under Robolectric. Each test sets up the OneTap device,
 * shows a Screens node tree and then checks the overlay window and the state machine. Setup means
 * enabling the device, loading the shipped catalogue, installing the package with the developer
 * that signed it and starting the service. A matched screen opens the overlay and leaves the
 * machine in USER_INTERACTION. A developer mismatch, or moving to a screen without fields, leaves
 * no overlay and the machine IDLE.
 */
package com.ixvafen.autofiller;

import android.view.View;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import wei.mark.standout.ui.Window;

import static com.ixvafen.autofiller.Screens.MAILBOX;
import static com.ixvafen.autofiller.Screens.MAILBOX_DEVELOPER;
import static com.ixvafen.autofiller.Screens.SHOP_DEVELOPER;
import static com.ixvafen.autofiller.Screens.clicked;
import static com.ixvafen.passwordbox.AppGraph.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * How the accessibility service tells a catalogued screen (AutoFillerStateMachine): by the hash of
 * its layout, the app's package and the developer's certificate, or, for a layout the catalogue
 * doesn't know, by its activity and the view ids of its fields; and leaving the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenMatchingTest {

    @Rule
    public final OneTap device = new OneTap();

    @Test
    public void anotherLayoutOfACataloguedActivityIsFoundAndFilledByTheViewIdsOfItsFields() {
        // One saved account for the mail app, whose login and password are what the fill must put
        // into the fields.
        device.signedInWith(new String[][]{
                {"Mailbox", "https://mailbox.example/login", "mailbox.example", "ann@mailbox.example", "m4il pass"},
        });
        new SharedPreferencesHelper(app()).setOverlayTutorialState(1);
        device.enabled().withShippedCatalogue().installed(MAILBOX, "Mailbox", 7, MAILBOX_DEVELOPER).accessibilityServiceStarted();
        // The extra banner TextView makes this tree differ from the catalogued layout, while the
        // email, password and sign_in view ids stay the same.
        Screens.Screen signIn = Screens.mailboxSignInWithBanner();

        device.show(signIn);
        Window overlay = OneTap.window(OverlayWindow.WINDOW_ID);
        assertNotNull("the overlay is shown", overlay);
        View account = overlay.findViewById(R.id.overlay_account_single);
        assertEquals(View.VISIBLE, account.getVisibility());
        account.performClick();
        // Lets the queued fill actions (paste or set text, then the click) run before the nodes
        // are read.
        device.after(Duration.ofMillis(300));

        // node() returns the test's own nodes, whose action listeners wrote the text.
        assertEquals("ann@mailbox.example", signIn.node("email").getText().toString());
        assertEquals("m4il pass", signIn.node("password").getText().toString());
        // clicked() looks for ACTION_CLICK among the actions recorded on the node.
        assertTrue(clicked(signIn.node("sign_in")));
    }

    @Test
    public void theSameAppSignedByAnotherDeveloperIsNotSupported() {
        // Same package and version as the catalogue entry, but signed by another developer.
        device.enabled().withShippedCatalogue().installed(MAILBOX, "Mailbox", 7, SHOP_DEVELOPER).accessibilityServiceStarted();

        device.show(Screens.mailboxSignIn());

        assertNull(OneTap.window(OverlayWindow.WINDOW_ID));
        assertEquals(AutoFillerStateMachine.State.IDLE, stateMachine().getState());
    }

    @Test
    public void leavingTheScreenClosesTheOverlayAndTheMachineIsIdleAgain() {
        device.enabled().withShippedCatalogue().installed(MAILBOX, "Mailbox", 7, MAILBOX_DEVELOPER).accessibilityServiceStarted();
        device.show(Screens.mailboxSignIn());
        assertNotNull(OneTap.window(OverlayWindow.WINDOW_ID));
        // A catalogued screen leaves the machine waiting on the user while the overlay is open.
        assertEquals(AutoFillerStateMachine.State.USER_INTERACTION, stateMachine().getState());

        // Another activity of the same app, with only a Compose button and no fields.
        device.show(Screens.mailboxInbox());

        assertNull(OneTap.window(OverlayWindow.WINDOW_ID));
        assertEquals(AutoFillerStateMachine.State.IDLE, stateMachine().getState());
    }

    private AutoFillerStateMachine stateMachine() {
        // Reads the machine straight from the running service's field.
        return device.service(AutoFillerService.class).stateMachine;
    }
}
