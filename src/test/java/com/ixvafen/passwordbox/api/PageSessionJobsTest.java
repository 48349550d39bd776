package com.ixvafen.passwordbox.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.Document;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.SignInActivity$SignInResult;
import com.ixvafen.passwordbox.api.BackgroundPage.Events;
import com.ixvafen.passwordbox.api.jsbridge.AssetBridge;
import com.ixvafen.passwordbox.api.jsbridge.UserManagementBridge;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;
import com.ixvafen.passwordbox.otto.event.JavascriptBridgeStateEvent$State;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.otto.event.UiUpdateEvent;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static com.ixvafen.passwordbox.AppGraph.get;
import static com.ixvafen.passwordbox.api.BackgroundPage.PASSWORD;
import static com.ixvafen.passwordbox.api.BackgroundPage.await;
import static com.ixvafen.passwordbox.api.BackgroundPage.awaitOnline;
import static com.ixvafen.passwordbox.api.BackgroundPage.newEmail;
import static com.ixvafen.passwordbox.api.BackgroundPage.next;
import static com.ixvafen.passwordbox.api.BackgroundPage.restart;
import static com.ixvafen.passwordbox.api.BackgroundPage.signIn;
import static com.ixvafen.passwordbox.api.BackgroundPage.signUp;
import static com.ixvafen.passwordbox.api.BackgroundPage.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The session jobs of the app that go through the background page (sign-up, sign-in, remember-me,
 * the master password) against the stand-in backend, with accounts the Java SDK made.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSessionJobsTest {

    /**
     * The password the change test switches to; it differs from BackgroundPage.PASSWORD so the old
     * one can be shown to be refused afterwards.
     */
    private static final String NEW_PASSWORD = "Other pass2";

    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    @Test
    public void afterSignUpTheSessionIsActiveWithTheMember() throws Exception {
        Events events = start();
        String email = signUp("Ann", newEmail("ann"));

        // awaitOnline hands back the SessionManager once it is online, and the member fields read
        // below are only checked after that.
        SessionManager session = awaitOnline(events);

        assertEquals(email, session.freemium.member.getEmail());
        assertEquals("Ann", session.freemium.member.getName());
        assertTrue(events.of(SignInActivity$SignInResult.class).contains(SignInActivity$SignInResult.SUCCESS));
        // Sign-up must also leave the account's data on the device, not only an online session.
        assertTrue("the account is on the device", get(UserManagementOffline.class).hasOfflineData(email));
    }

    @Test
    public void signInLoadsTheAssetsAndDocumentsTheJavaSdkStored() throws Exception {
        PBManager java = StandInBackend.newAccount();
        AccountState account = java.getDelegate().getCurrentAccountState();
        // The asset fields and the note body are all encrypted with this content key, so the reads
        // at the end only pass if the page unwraps the same key from the master password.
        String cek = account.getKeyMaterial().getContentEncryptionKeyAsHexString();
        JsonObject asset = new JsonObject();
        asset.addProperty("password_k", SimpleCryptoUtils.encryptData("pa55 word", cek));
        asset.addProperty("memo_k", SimpleCryptoUtils.encryptData("PIN 1234", cek));
        // StandInBackend.await blocks until the SDK call completes, so the asset is on the backend
        // before the page signs in.
        StandInBackend.await(java.assets().createAsset(new Gson().fromJson(asset, Asset.class)));
        JsonObject note = new JsonObject();
        // The note body is encrypted JSON whose itemClass is PBSafeNote; the test expects it to
        // come back from local storage as a SafeNoteItem with this title and content.
        note.addProperty("content", SimpleCryptoUtils.encryptData(
                "{\"title\":\"Door code\",\"content\":\"4321\",\"itemClass\":\"PBSafeNote\"}", cek));
        StandInBackend.await(java.documents().createDocument(new Gson().fromJson(note, Document.class)));
        Events events = start();

        signIn(account.getMember().getEmail(), PASSWORD);
        awaitOnline(events);

        List<AssetWrapper> assets = get(PBCommunication.class).getAssets();
        assertEquals(1, assets.size());
        // The memo reads back as plain text from the wrapper, while the password needs an explicit
        // decrypt through the asset bridge.
        assertEquals("PIN 1234", assets.get(0).getMemo());
        assertEquals("pa55 word", get(AssetBridge.class).decryptPasswordSync(assets.get(0)));
        List<SafeNoteItem> notes = get(SecuredItemsLocalStorage.class).getItems(SafeNoteItem.class);
        assertEquals(1, notes.size());
        assertEquals("Door code", notes.get(0).getTitle());
        assertEquals("4321", notes.get(0).getContent());
    }

    @Test
    public void aWrongMasterPasswordIsRefusedAsWrongCredentials() throws Exception {
        String email = sharedAccount();
        Events events = start();

        signIn(email, "Wrong pass1");

        // next returns the first SignInResult the page posts; after the refusal the session must
        // still be NONE.
        assertEquals(SignInActivity$SignInResult.ERROR_CREDENTIALS, next(events, SignInActivity$SignInResult.class));
        assertEquals(SessionState.NONE, get(SessionManager.class).sessionState);
    }

    @Test
    public void rememberMeSignsInAgainOnTheNextStart() throws Exception {
        String email = sharedAccount();
        Events events = start();
        signIn(email, PASSWORD);
        final SessionManager first = awaitOnline(events);
        // await polls until the remembered login is stored under "key"; restarting before it is
        // written would leave tryAutoLogin nothing to sign in with.
        await("the remembered login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.preferences.prefs.getString("key", "").isEmpty();
            }
        });

        // restart gives a fresh Events recorder, so the session is fetched from the graph again
        // and every event checked below comes from the second start.
        events = restart();
        SessionManager session = get(SessionManager.class);
        assertTrue(session.tryAutoLogin());
        awaitOnline(events);

        // The last login result is the one that brought the session online, and it must come from
        // the user bridge.
        LoginResultEvent online = events.of(LoginResultEvent.class).get(events.of(LoginResultEvent.class).size() - 1);
        assertEquals(LoginResultEvent.State.SUCCEED, online.state);
        assertEquals(LoginResultEvent.Source.USER_BRIDGE, online.source);
        assertEquals(email, session.freemium.member.getEmail());
    }

    @Test
    public void anAutoLoginWithoutARememberedLoginFails() throws Exception {
        Events events = start();
        final SessionManager session = get(SessionManager.class);
        // Waits for the bridge to be READY so autoLogin reaches the page; since nothing was
        // remembered on this start, the bridge must answer FAIL.
        await("the background page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.bridgeState == JavascriptBridgeStateEvent$State.READY;
            }
        });

        get(UserManagementBridge.class).autoLogin();

        LoginResultEvent result = next(events, LoginResultEvent.class);
        assertEquals(LoginResultEvent.State.FAIL, result.state);
        assertEquals(LoginResultEvent.Source.USER_BRIDGE, result.source);
    }

    @Test
    public void afterAChangeOfTheMasterPasswordTheNewOneSignsIn() throws Exception {
        PBManager java = StandInBackend.newAccount();
        String email = java.getDelegate().getCurrentAccountState().getMember().getEmail();
        String cek = java.getDelegate().getCurrentAccountState().getKeyMaterial().getContentEncryptionKeyAsHexString();
        Events events = start();
        signIn(email, PASSWORD);
        SessionManager session = awaitOnline(events);

        // Takes the old password, the new one and the email; success shows as the confirm-change
        // UI update.
        session.userManagementBridge.changeMasterPassword(PASSWORD, NEW_PASSWORD, email);
        assertEquals(UiUpdateEvent.UpdateAction.DISPLAY_CONFIRM_MASTER_PASSWORD_CHANGED, next(events, UiUpdateEvent.class).action);

        // The new password is checked through a full restart and sign-in.
        events = restart();
        signIn(email, NEW_PASSWORD);
        awaitOnline(events);
        assertTrue(get(SessionManager.class).checkPassword(NEW_PASSWORD));
        // the Java SDK signs in with it too and unwraps the same content key
        PBManager again = StandInBackend.newManager();
        assertTrue(StandInBackend.await(again.authentication().login(email, NEW_PASSWORD)));
        assertEquals(cek, again.getDelegate().getCurrentAccountState().getKeyMaterial().getContentEncryptionKeyAsHexString());
        // awaitError requires a fresh SDK login with the old password to fail on the backend.
        StandInBackend.awaitError(StandInBackend.newManager().authentication().login(email, PASSWORD));
    }

    /**
     * Held statically so one SDK account serves every test that calls sharedAccount() in this run.
     */
    private static String sharedAccount;

    /** A member the Java SDK signed up, for the jobs that change nothing of it. */
    static synchronized String sharedAccount() throws Exception {
        // Synchronized and created lazily, so two first calls cannot each make an account.
        if (sharedAccount == null) {
            sharedAccount = StandInBackend.newAccount().getDelegate().getCurrentAccountState().getMember().getEmail();
        }
        assertFalse(sharedAccount.isEmpty());
        return sharedAccount;
    }
}
