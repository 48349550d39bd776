/*
 * Three tests drive the browser overlay through the OneTap rule, using browser screens built from
 * an address. pageShown sends the address bar change and then the page focus. The first test picks
 * an account, reads the bookmarklet from the clipboard, extracts its key, and plays the page's
 * side of the local WebSocket with Bookmarklet until the login script arrives. The second test
 * uses the copy section and the clipboard timer. The third checks that a site known by part of its
 * path is recognised on that path only.
 */
package com.ixvafen.autofiller;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvafen.api.v0.crypto.CommonCryptoUtils;
import com.ixvafen.api.v0.crypto.lowlevel.SJCLCryptoUtils;
import com.ixvafen.passwordbox.R;
import com.ixvafen.toolbox.GeneralContextTools;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.spongycastle.util.encoders.Base64;

import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wei.mark.standout.ui.Window;

import static com.ixvafen.autofiller.Screens.shadow;
import static com.ixvafen.passwordbox.AppGraph.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 1-Tap over Chrome: the address bar shows a site of the catalogue, the page takes the focus and
 * the browser overlay offers the user's accounts for the site, filled through the bookmarklet and
 * the app's local WebSocket, or copied for the sites that only allow copy and paste.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

    /**
     * Captures the key quoted in the bookmarklet's script; group 1 is the text between the quotes.
     */
    private static final Pattern KEY = Pattern.compile("var key = \"([^\"]+)\";");

    @Rule
    public final OneTap device = new OneTap();

    @Test
    public void aSavedSiteInChromeShowsTheBrowserOverlayAndTheChosenAccountsLoginGoesOverTheWebSocket() throws Exception {
        // Only the first two logins share the page's domain, so the overlay lists two accounts.
        // The second has a double quote in its password, to check the escaping in the login
        // script.
        device.signedInWith(new String[][]{
                {"Webmail", "https://webmail.example/login", "webmail.example", "ann", "first pass"},
                {"Webmail team", "https://webmail.example/login", "webmail.example", "team@webmail.example", "sec\"ond pass"},
                // another site, whose address only holds the page's domain: not offered
                {"My webmail", "https://mywebmail.example/login", "mywebmail.example", "eve", "third pass"},
        });
        device.enabled().withShippedCatalogue().accessibilityServiceStarted();
        Screens.Screen chrome = Screens.chrome("https://webmail.example/login");

        pageShown(chrome);

        Window overlay = OneTap.window(OverlayWindow.WINDOW_ID);
        assertNotNull("the browser overlay is shown", overlay);
        ListView accounts = (ListView) overlay.findViewById(R.id.autofiller_browser_list_of_identities);
        assertEquals(2, accounts.getAdapter().getCount());
        // Row 1 is the second login of the table, the team account.
        View team = accounts.getAdapter().getView(1, null, accounts);
        assertEquals("team@webmail.example", ((TextView) team.findViewById(R.id.txtAccountItem)).getText().toString());
        team.performClick();
        // Runs the work the click started: the bookmarklet goes to the clipboard and is pasted
        // into the address bar.
        device.run();

        // the bookmarklet is pasted into the address bar
        String bookmarklet = GeneralContextTools.getClipboardText(app());
        assertTrue(bookmarklet, bookmarklet.startsWith("javascript:"));
        assertTrue(shadow(chrome.node("url_bar")).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_PASTE));
        Matcher key = KEY.matcher(bookmarklet);
        assertTrue(key.find());

        // the page runs it: it talks to the app's local WebSocket as pbsocket.js does
        Bookmarklet page = new Bookmarklet(key.group(1));
        // Connecting blocks until the handshake ends, so onOpen has sent the version before the
        // wait below starts.
        page.connectBlocking();
        final List<String> scripts = page.scripts;
        // Scripts arrive on the client's own thread, so the wait polls the list until the fourth
        // entry, the login script, is there.
        device.await("the login script", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scripts.size() >= 4;
            }
        });
        page.closeBlocking();

        // Index 1 is received but not checked.
        assertTrue("SJCL comes first", scripts.get(0).contains("sjcl"));
        assertTrue("then the form detection", scripts.get(2).contains("pbForms"));
        String login = scripts.get(3);
        assertTrue(login, login.contains("var username = \"team@webmail.example\";"));
        // The Java literal is the script text var password = "sec\"ond pass"; so the page sees the
        // quote escaped with a backslash.
        assertTrue(login, login.contains("var password = \"sec\\\"ond pass\";"));
    }

    @Test
    public void aCopyAndPasteSiteCopiesTheUsernameAndPasswordAndThePasswordIsClearedAfterTheDelay() {
        device.signedInWith(new String[][]{
                {"Forum", "https://forum.example/signin", "forum.example", "ann.forum", "f0rum pass"},
        });
        // No installed app is needed here, since the site is matched from the address bar.
        device.enabled().withShippedCatalogue().accessibilityServiceStarted();

        pageShown(Screens.chrome("https://forum.example/signin"));

        Window overlay = OneTap.window(OverlayWindow.WINDOW_ID);
        assertNotNull("the browser overlay is shown", overlay);
        View copy = overlay.findViewById(R.id.copy_section);
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.findViewById(R.id.wc_1tap_copy_username).performClick();
        device.run();
        assertEquals("ann.forum", GeneralContextTools.getClipboardText(app()));

        copy.findViewById(R.id.wc_1tap_copy_pwd).performClick();
        device.run();
        assertEquals("f0rum pass", GeneralContextTools.getClipboardText(app()));

        // The password is still on the clipboard after 9 s and gone one second later. The clearing
        // therefore falls after 9 s and by 10 s, and a toast reports that the password was copied.
        device.after(Duration.ofSeconds(9));
        assertEquals("f0rum pass", GeneralContextTools.getClipboardText(app()));
        device.after(Duration.ofSeconds(1));
        assertEquals("", GeneralContextTools.getClipboardText(app()));
        assertEquals(app().getString(R.string.message_broadcast_clipboard_password_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSiteKnownByPartOfItsPathIsRecognisedOnThatPathOnly() {
        device.enabled().withShippedCatalogue().accessibilityServiceStarted();

        Screens.Screen events = Screens.chrome("https://tickets.example/events");
        // Only the address bar change is sent here; no page focus follows, and no overlay is
        // expected in this test.
        device.send(events.event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, events.node("url_bar")));
        // A focus action on the tab switcher button marks a recognised site, and the events path
        // gets none.
        assertFalse(shadow(events.node("tab_switcher_button")).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_FOCUS));

        // The login path, even with a query string, is recognised and gets the focus action, yet
        // without a page focus no overlay is shown.
        Screens.Screen login = Screens.chrome("https://tickets.example/account/login?next=%2Fevents");
        device.send(login.event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, login.node("url_bar")));
        assertTrue("the overlay is prepared", shadow(login.node("tab_switcher_button")).getPerformedActions()
                .contains(AccessibilityNodeInfo.ACTION_FOCUS));
        assertNull(OneTap.window(OverlayWindow.WINDOW_ID));
    }

    /** Chrome shows the page: the address bar changes, then the page takes the focus. */
    private void pageShown(Screens.Screen chrome) {
        // The events are sent in the order described above: first the address bar change that
        // names the site, then the page focus.
        device.send(chrome.event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, chrome.node("url_bar")));
        device.send(chrome.event(AccessibilityEvent.TYPE_VIEW_FOCUSED, Screens.page(chrome)));
    }

    /**
     * The bookmarklet in the page (pbsocket.js): announces its version, answers every script it is
     * sent to run, and once asked switches to messages encrypted with its key as SJCL does.
     */
    private static final class Bookmarklet extends WebSocketClient {
        /**
         * Written on the WebSocket client's thread and read by the test thread in await, hence the
         * copy-on-write list. Errors are added to it too, so a failing content assertion shows
         * them.
         */
        final List<String> scripts = new CopyOnWriteArrayList<>();
        private final String key;
        /**
         * Set on the client's thread once startaes is answered; volatile so that later reads on
         * other threads see it.
         */
        private volatile boolean aes;

        Bookmarklet(String key) {
            // The Origin header names the page's site, and 5000 is the connect timeout in
            // milliseconds.
            super(URI.create("ws://127.0.0.1:51552/"), new Draft_17(),
                    Collections.singletonMap("Origin", "https://webmail.example"), 5000);
            this.key = key;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // The first message after the handshake announces the version, before any command
            // arrives.
            reply("version", "1");
        }

        @Override
        public void onMessage(String message) {
            try {
                // Once startaes has been handled, every incoming message is an SJCL JSON envelope
                // that is decrypted before parsing.
                JsonObject request = new JsonParser().parse(aes ? decrypt(message) : message).getAsJsonObject();
                String command = request.get("command").getAsString();
                if ("eval".equals(command)) {
                    scripts.add(request.get("data").getAsString());
                    reply("result", "");
                } else if ("startaes".equals(command)) {
                    // The reply goes out before the flag is set, so the answer to startaes is
                    // still plain text and only later messages are encrypted.
                    reply("result", "");
                    aes = true;
                }
            } catch (Exception e) {
                scripts.add("error: " + e); // kept, not thrown: a throw would end the thread that closes
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
            // Errors end up in the list the test reads, where the assertions on its contents
            // surface them.
            scripts.add("error: " + ex);
        }

        private void reply(String command, String data) {
            JsonObject message = new JsonObject();
            message.addProperty("command", command);
            message.addProperty("data", data);
            try {
                send(aes ? encrypt(message.toString()) : message.toString());
            } catch (Exception e) {
                scripts.add("error: " + e); // such as a reply that the test's close has overtaken
            }
        }

        private String encrypt(String text) throws Exception {
            // Each message gets a fresh 8-byte salt and 16 further random bytes, and the key is
            // derived with 1000 iterations at 256 bits.
            byte[] salt = CommonCryptoUtils.generateRandomBytes(8);
            byte[] derived = SJCLCryptoUtils.deriveContentEncryptionKeyFromPassword(key, salt, 1000, 256);
            return SJCLCryptoUtils.encryptToJSONObjectUsingDerivedKey(text, null, salt, derived,
                    CommonCryptoUtils.generateRandomBytes(16)).toString();
        }

        private String decrypt(String text) throws Exception {
            JsonObject json = new JsonParser().parse(text).getAsJsonObject();
            // Uses the salt, iteration count and key size the sender put in the envelope, not the
            // fixed values encrypt uses.
            byte[] derived = SJCLCryptoUtils.deriveContentEncryptionKeyFromPassword(key,
                    Base64.decode(json.get("salt").getAsString()), json.get("iter").getAsInt(), json.get("ks").getAsInt());
            return SJCLCryptoUtils.decryptFromJSONObjectUsingDerivedKey(json, derived);
        }
    }
}
