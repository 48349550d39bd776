/*
 * Checks the SessionManager that the app graph builds, with no background page running. Tests post
 * events straight onto the app bus (LogoutEvent, LoginResultEvent, ConnectivityState) and read
 * back the session's fields and what a Recorder captured. signedIn() makes the session ACTIVE
 * through an offline login success, which the logout test and the offline-failure case depend on.
 * Where idle() follows a post, it lets queued work finish before the assertions read its effects.
 */
package com.ixvafen.passwordbox.api;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.AppGraph.Recorder;
import com.ixvafen.passwordbox.SignInActivity$SignInResult;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.api.proxy.ConnectivityState;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.event.AssetCountUpdatedEvent;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.LogoutEvent;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.squareup.otto.Bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import javax.inject.Inject;
import javax.inject.Singleton;

import static com.ixvafen.passwordbox.AppGraph.bus;
import static com.ixvafen.passwordbox.AppGraph.get;
import static com.ixvafen.passwordbox.AppGraph.graph;
import static com.ixvafen.passwordbox.AppGraph.idle;
import static com.ixvafen.passwordbox.AppGraph.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The session controller as the app's object graph builds it: its bindings, logout, and how it
 * answers the results of a login through the background page.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * Fixed credentials; no backend is involved, so they only have to match between the saved
     * local data, the stored email and the login events.
     */
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "Secret pass1";

    @Test
    public void graphBuildsTheSessionManagerWithEveryBindingItNeeds() throws Exception {
        SessionManager session = get(SessionManager.class);

        assertSame("one session for the app", session, get(SessionManager.class));
        // Walks every @Inject field by reflection, so a binding added to SessionManager is checked
        // without changing this test.
        for (Field field : SessionManager.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                field.setAccessible(true);
                Object value = field.get(session);
                assertNotNull(field.getName(), value);
                // Tested on the value's own class, not the field type: a value whose class is
                // @Singleton must be the very instance the graph hands out.
                if (value.getClass().isAnnotationPresent(Singleton.class)) {
                    assertSame(field.getName() + " is the app's one instance", value, graph().get(value.getClass()));
                }
            }
        }
        assertNotNull(session.preferences);
        // The session is on the bus: it produces its state to every new subscriber.
        Recorder recorder = new Recorder();
        session.bus.register(recorder);
        // Registering alone must deliver exactly one SessionState, NONE, since no one is signed in
        // yet.
        assertEquals(Collections.singletonList(SessionState.NONE), recorder.of(SessionState.class));
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        SessionManager session = signedIn();
        PBCommunication communication = get(PBCommunication.class);
        // An asset and a configured, enabled PIN give logout something to clear; the recorder
        // starts after them, so it only sees logout's events.
        communication.updateAsset(asset(7, "Example", "example.com"));
        session.preferences.setPinCode("1234");
        session.preferences.setPinCodeEnabled(true);
        Recorder recorder = record();

        bus().post(new LogoutEvent(LogoutEvent.Source.SESSION));
        idle();

        assertEquals(SessionState.NONE, session.sessionState);
        assertEquals(Collections.singletonList(SessionState.NONE), recorder.of(SessionState.class));
        assertEquals(0, communication.getTotalAssetCount());
        // The last count event must report zero, so the UI learns of the emptied store.
        assertEquals(0, recorder.last(AssetCountUpdatedEvent.class).count);
        assertFalse(session.preferences.isPinCodeEnabled());
        assertFalse(session.preferences.isPinCodeConfigured());
        // The default is true, so this only passes if logout writes false explicitly.
        assertFalse("no auto login after a logout",
                session.sessionPreferences.sharedPreferences.getBoolean("pref_is_autologin_enabled", true));
    }

    @Test
    public void aLogoutOfTheSessionWithoutASessionIsIgnored() throws Exception {
        SessionManager session = get(SessionManager.class);
        Recorder recorder = record();

        bus().post(new LogoutEvent(LogoutEvent.Source.SESSION));
        idle();

        // With the same default, this passing means a logout with no session wrote nothing and
        // posted no state.
        assertTrue(session.sessionPreferences.sharedPreferences.getBoolean("pref_is_autologin_enabled", true));
        assertTrue(recorder.of(SessionState.class).isEmpty());
    }

    @Test
    public void failedBridgeLoginsTellTheSignInWhatWentWrong() throws Exception {
        SessionManager session = get(SessionManager.class);
        Bus bus = bus();
        Recorder recorder = record();

        // -2: the credentials were refused; the local data of the account goes too.
        session.localStorage.saveLocalData(EMAIL, PASSWORD, "{}", "00", "{}");
        // Local data is saved first so the -2 case can be shown to remove it.
        bus.post(LoginResultEvent.failure(LoginResultEvent.Source.USER_BRIDGE, -2, EMAIL, PASSWORD));
        assertFalse(get(UserManagementOffline.class).hasOfflineData(EMAIL));
        // -1 while connected: try again; -1 while offline and signed out: no connectivity.
        bus.post(LoginResultEvent.failure(LoginResultEvent.Source.USER_BRIDGE, -1, EMAIL, PASSWORD));
        // Going offline between the two -1 failures changes the answer from TRY_AGAIN to
        // CONNECTIVITY, since the session is still signed out.
        bus.post(ConnectivityState.DISCONNECTED);
        bus.post(LoginResultEvent.failure(LoginResultEvent.Source.USER_BRIDGE, -1, EMAIL, PASSWORD));
        assertEquals(Arrays.asList(SignInActivity$SignInResult.ERROR_CREDENTIALS, SignInActivity$SignInResult.ERROR_TRY_AGAIN,
                SignInActivity$SignInResult.ERROR_CONNECTIVITY), recorder.of(SignInActivity$SignInResult.class));
        assertEquals(SessionState.NONE, session.sessionState);

        // -1 while offline and signed in (offline login): the session stays, the login waits for
        // the connection to come back.
        signedIn();
        // Cleared so only the results after the offline sign-in count.
        recorder.events.clear();
        bus.post(LoginResultEvent.failure(LoginResultEvent.Source.USER_BRIDGE, -1, EMAIL, PASSWORD));
        assertTrue(recorder.of(SignInActivity$SignInResult.class).isEmpty());
        assertEquals(SessionState.ACTIVE, session.sessionState);
        assertEquals(SessionManager$SessionTransitionState.OFFLINE, session.transitionState);
        assertNotNull(session.pendingAction);
        // The connection returning runs the deferred login and clears pendingAction.
        bus.post(ConnectivityState.CONNECTED_WIFI);
        assertNull("the deferred login ran", session.pendingAction);
    }

    /**
     * Signed in offline with the account stored as the last one (a login of another account
     * resets the per-account settings).
     */
    private static SessionManager signedIn() {
        SessionManager session = get(SessionManager.class);
        // The email is stored as the last account first, so the success below is treated as a
        // login of the same account.
        session.sessionPreferences.securePreferences.edit().putString("pref_email", EMAIL).commit();
        bus().post(LoginResultEvent.success(LoginResultEvent.Source.USER_OFFLINE, EMAIL, PASSWORD));
        idle();
        assertEquals(SessionState.ACTIVE, session.sessionState);
        return session;
    }

    private static AssetWrapper asset(long id, String name, String domain) {
        AssetWrapper asset = new AssetWrapper(name, "https://" + domain + "/");
        asset.asset.assetId = id;
        asset.asset.domain = domain;
        return asset;
    }
}
