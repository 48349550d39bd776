/*
 * Drives offline sign-in end to end on Robolectric. earlierSession seeds the preferences and an
 * encrypted local data file. Each test then starts a login through SessionManager.tryAutoLogin or
 * UserManagementOffline.OfflineLoginAsyncTask and reads the LoginResultEvent that a Recorder
 * caught on the bus. member() and collection() build the stored JSON: member 42 carries CEK
 * encrypted under KEK as k_kek, and the one note's content is encrypted under CEK. record() is
 * taken before the login starts, and awaitLoginResult polls because the login finishes
 * asynchronously.
 */
package com.ixvafen.passwordbox.api.local;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.AppGraph.Recorder;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.SessionPreferencesManager;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage;
import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.SessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.await;
import static com.ixvafen.passwordbox.AppGraph.get;
import static com.ixvafen.passwordbox.AppGraph.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Offline login: the data an earlier session left on the device (LocalStorageManager), read back
 * by UserManagementOffline and reported on the bus as a LoginResultEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineLoginJobsTest {

    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "Secret pass1";
    /**
     * Hex key strings used only as opaque inputs: KEK is what the session should end up holding,
     * and CEK is wrapped under KEK in member() and encrypts the note in collection().
     */
    static final String KEK = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";
    static final String CEK = "ffeeddccbbaa99887766554433221100ffeeddccbbaa99887766554433221100";

    @Test
    public void autoLoginSignsInOfflineWithTheDataOfAnEarlierSession() throws Exception {
        SessionManager session = get(SessionManager.class);
        earlierSession(session);
        // Recording starts after the setup writes and before the login, so the result event cannot
        // be posted before anything listens.
        Recorder recorder = record();

        // A true result only means an auto login was started; its outcome comes later as an event,
        // hence the wait.
        assertTrue(session.tryAutoLogin());
        LoginResultEvent result = awaitLoginResult(recorder);

        assertEquals(LoginResultEvent.State.SUCCEED, result.state);
        assertEquals(LoginResultEvent.Source.USER_OFFLINE, result.source);
        assertEquals(EMAIL, result.email);
        assertNull("an auto login hands on no password", result.password);
        assertEquals(SessionState.ACTIVE, session.sessionState);
        // The id 42 was written into member(), and the kek must equal the one passed to
        // saveLocalData, so both came back from the local file.
        assertEquals(42, session.freemium.member.getId());
        assertEquals(KEK, session.sessionPreferences.kek);
        List<AssetWrapper> assets = get(PBCommunication.class).getAssets();
        assertEquals(1, assets.size());
        assertEquals("Example", assets.get(0).asset.name);
        assertEquals("ann", assets.get(0).asset.login);
        // The note title sits inside content encrypted under CEK in collection(), so finding it
        // shows the stored note was decrypted after the login.
        List<SafeNoteItem> notes = get(SecuredItemsLocalStorage.class).getItems(SafeNoteItem.class);
        assertEquals(1, notes.size());
        assertEquals("Door code", notes.get(0).getTitle());
    }

    @Test
    public void offlineLoginWithAWrongPasswordFailsAndDropsTheLocalData() throws Exception {
        SessionManager session = get(SessionManager.class);
        earlierSession(session);
        UserManagementOffline offline = get(UserManagementOffline.class);
        Recorder recorder = record();

        // The task is built directly, without SessionManager, so the wrong password reaches the
        // offline check; with LoginType.LOGIN the event carries the typed password back, unlike
        // the auto login above.
        new UserManagementOffline.OfflineLoginAsyncTask(offline, UserManagementOffline.LoginType.LOGIN, EMAIL, "Wrong pass1")
                .execute();
        LoginResultEvent result = awaitLoginResult(recorder);

        assertEquals(LoginResultEvent.State.FAIL, result.state);
        assertEquals(LoginResultEvent.Source.USER_OFFLINE, result.source);
        assertEquals(-1, result.errorCode);
        assertEquals(EMAIL, result.email);
        assertEquals("Wrong pass1", result.password);
        // A failed offline login deletes the stored data of that email and leaves the session at
        // NONE with no assets loaded.
        assertFalse(offline.hasOfflineData(EMAIL));
        assertEquals(SessionState.NONE, session.sessionState);
        assertEquals(0, get(PBCommunication.class).getTotalAssetCount());
    }

    @Test
    public void autoLoginNeedsAnEarlierOnlineLoginItsLocalDataAndAutoLoginLeftOn() throws Exception {
        SessionManager session = get(SessionManager.class);
        earlierSession(session);

        // Each precondition is broken on its own and then restored, so every assertFalse below
        // fails for exactly one reason.
        session.preferences.sharedPreferences.edit().remove("pref_user_already_logged_once").commit();
        assertFalse("never signed in online", session.tryAutoLogin());
        session.preferences.sharedPreferences.edit().putBoolean("pref_user_already_logged_once", true).commit();

        // A data file of the legacy name does not count, and hasOfflineData removes it.
        get(LocalStorageManager.class).deleteLocalData(EMAIL);
        // Mode 0 is Context.MODE_PRIVATE; a single byte is enough for a file of the old name to
        // exist.
        FileOutputStream legacy = app().openFileOutput("data_" + EMAIL, 0);
        legacy.write('x');
        legacy.close();
        assertFalse("no local data", session.tryAutoLogin());
        assertFalse(app().getFileStreamPath("data_" + EMAIL).exists());

        // Rewritten under the current name, so only the disabled auto-login flag, kept in
        // sessionPreferences rather than preferences, is left to refuse.
        storeLocalData(session.sessionPreferences);
        session.sessionPreferences.sharedPreferences.edit().putBoolean("pref_is_autologin_enabled", false).commit();
        assertFalse("auto login turned off, as logout does", session.tryAutoLogin());
    }

    @Test
    public void localDataIsStoredEncryptedAndFollowsTheAssetsOfTheLastSync() throws Exception {
        SessionPreferencesManager preferences = get(SessionPreferencesManager.class);
        LocalStorageManager storage = get(LocalStorageManager.class);
        // Written through the injected manager, whose stored file the later storeAssets call
        // updates.
        storage.saveCredentials(EMAIL, PASSWORD, member(), KEK, collection());

        String file = read(LocalStorageManager.fileName(EMAIL));
        // Each plain value that went into the save is searched for in the raw file text, and none
        // may appear.
        for (String secret : new String[]{EMAIL, KEK, "Example", "Door code"}) {
            assertFalse("the file shows " + secret, file.contains(secret));
        }

        // getAssets' reply after a sync: element 0 is the array of assets.
        storage.storeAssets("[[{\"id\":8,\"name\":\"Second\",\"domain\":\"second.example\"}]]");

        // Read back as a new run of the app does: the key comes from the salt and the password.
        String content = new LocalStorageManager(app(), preferences).readLoginData(EMAIL, PASSWORD);
        // The top-level JSON holds the collection as a string, so it is parsed a second time;
        // after storeAssets the one asset is Second, while the documents array from collection()
        // survives.
        JsonObject collection = new JsonParser().parse(
                new JsonParser().parse(content).getAsJsonObject().get("collection").getAsString()).getAsJsonObject();
        JsonArray assets = collection.getAsJsonArray("assets");
        assertEquals(1, assets.size());
        assertEquals("Second", assets.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("the documents are kept", 1, collection.getAsJsonArray("documents").size());
    }

    // What an earlier online session of the account left: its email, the check value of its
    // master password, the flag of a completed login and its local data, written by another run.
    public static void earlierSession(SessionManager session) {
        // The email goes to the secure preferences and the logged-once flag to the plain ones;
        // tryAutoLogin depends on that flag, as the third test shows.
        session.sessionPreferences.securePreferences.edit().putString("pref_email", EMAIL).commit();
        session.sessionPreferences.setMasterPassword(PASSWORD);
        session.preferences.sharedPreferences.edit().putBoolean("pref_user_already_logged_once", true).commit();
        storeLocalData(session.sessionPreferences);
    }

    static void storeLocalData(SessionPreferencesManager preferences) {
        new LocalStorageManager(app(), preferences).saveLocalData(EMAIL, PASSWORD, member(), KEK, collection());
    }

    /**
     * Member JSON with id 42; k_kek holds CEK encrypted with KEK, the data first and the key
     * second in encryptData, as the note content below also shows.
     */
    static String member() {
        try {
            JsonObject member = new JsonObject();
            member.addProperty("id", 42);
            member.addProperty("email", EMAIL);
            member.addProperty("fullname", "Ann Example");
            member.addProperty("assets_limit", 25);
            member.addProperty("k_kek", SimpleCryptoUtils.encryptData(CEK, KEK));
            return member.toString();
        } catch (Exception e) {
            // encryptData throws checked exceptions; wrapping them in AssertionError lets the
            // static helpers be called without a throws clause and still fail the test.
            throw new AssertionError(e);
        }
    }

    static String collection() {
        try {
            JsonObject asset = new JsonObject();
            asset.addProperty("id", 7);
            asset.addProperty("member_id", 42);
            asset.addProperty("name", "Example");
            asset.addProperty("url", "https://example.com/login");
            asset.addProperty("domain", "example.com");
            asset.addProperty("login", "ann");
            asset.addProperty("password", "encrypted");
            asset.addProperty("password_k", "key");
            // settings is itself a JSON string nested inside the asset.
            asset.addProperty("settings", "{\"password_reprompt\":\"0\"}");
            JsonObject note = new JsonObject();
            note.addProperty("kind", "note");
            note.addProperty("id", "5");
            note.addProperty("updated_at", "2026-01-02T03:04:05+0000");
            note.addProperty("member_id", "42");
            // Only the note's content is encrypted; kind, id and member_id stay plain, the ids
            // given as strings unlike the asset's numbers.
            note.addProperty("content", SimpleCryptoUtils.encryptData("{\"title\":\"Door code\",\"content\":\"1234\"}", CEK));
            JsonObject collection = new JsonObject();
            collection.add("assets", array(asset));
            collection.add("contacts", new JsonArray());
            collection.add("secrets", new JsonArray());
            collection.add("documents", array(note));
            return collection.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonArray array(JsonObject element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /**
     * Polls until at least one LoginResultEvent was recorded, then returns the earliest one rather
     * than the last.
     */
    static LoginResultEvent awaitLoginResult(final Recorder recorder) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.last(LoginResultEvent.class) != null;
            }
        });
        // The offline result comes first; the online login through the background page may follow.
        return recorder.of(LoginResultEvent.class).get(0);
    }

    private static String read(String name) throws Exception {
        InputStream in = app().openFileInput(name);
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token; an empty file would make it throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
