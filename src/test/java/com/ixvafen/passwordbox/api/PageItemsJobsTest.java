/*
 * Signs in members that StandInBackend created through the Java SDK, drives the app's bridges to
 * the background page, and checks each result in two places: in the app's own stores or bus
 * events, and on the server as the SDK reads it back, decrypted with the member's content
 * encryption key. signedIn() chains start(), signIn() and awaitOnline(), and every wait goes
 * through BackgroundPage.await, which runs the main looper. Success callbacks push into the
 * instance list outcomes, which outcome() drains oldest first, so each operation is followed by
 * its outcome() before the next one starts. sharedAccount is made on first use and reused.
 */
package com.ixvafen.passwordbox.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.Document;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.api.BackgroundPage.Events;
import com.ixvafen.passwordbox.api.jsbridge.AssetBridge;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.api.jsbridge.FeedbackBridge;
import com.ixvafen.passwordbox.api.jsbridge.LegacyBridge;
import com.ixvafen.passwordbox.api.jsbridge.MailBridge;
import com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge;
import com.ixvafen.passwordbox.api.jsbridge.SharePasswordBridge;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.event.CreateAssetEvent;
import com.ixvafen.passwordbox.event.DeleteAssetEvent;
import com.ixvafen.passwordbox.event.UpdateAssetEvent;
import com.ixvafen.passwordbox.model.Contact;
import com.ixvafen.passwordbox.model.LegacyContact;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.model.SharingRequest;
import com.ixvafen.passwordbox.model.reward.Reward;
import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;
import com.ixvafen.passwordbox.otto.event.FeedbackSentEvent;
import com.ixvafen.passwordbox.otto.event.LogoutEvent;
import com.ixvafen.passwordbox.otto.event.MemberValidationEvent;
import com.ixvafen.passwordbox.otto.event.RewardUpdatedEvent;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.bus;
import static com.ixvafen.passwordbox.AppGraph.get;
import static com.ixvafen.passwordbox.api.BackgroundPage.PASSWORD;
import static com.ixvafen.passwordbox.api.BackgroundPage.await;
import static com.ixvafen.passwordbox.api.BackgroundPage.awaitOnline;
import static com.ixvafen.passwordbox.api.BackgroundPage.next;
import static com.ixvafen.passwordbox.api.BackgroundPage.signIn;
import static com.ixvafen.passwordbox.api.BackgroundPage.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The jobs on the member's items and account that go through the background page: assets and
 * documents, sharing, feedback, mails and rewards, against the stand-in backend. What the page stores
 * is read back with the Java SDK and its crypto.
 */
@RunWith(RobolectricTestRunner.class)
public class PageItemsJobsTest {

    /**
     * A rule, so the WebViews a test opened are closed after each test.
     */
    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    @Test
    public void assetsAreCreatedUpdatedAndDeletedOnTheServer() throws Exception {
        // A new account for this test, since its assets change; its content encryption key is read
        // as hex from the SDK's key material, so the server's copy can be decrypted here.
        PBManager java = StandInBackend.newAccount();
        String cek = cek(java);
        Events events = signedIn(java);
        AssetBridge assets = get(AssetBridge.class);
        AssetWrapper created = new AssetWrapper("Example", "https://example.com/login");
        // The password holds quotes and the memo a newline, and both must come back unchanged from
        // the page.
        created.asset.domain = "example.com";
        created.asset.login = "ann";
        created.asset.password = "first \"pass\"";
        created.asset.memoKey = "line 1\nline 2";

        assets.createAsset(created);
        // next() waits for the first CreateAssetEvent posted after this call, so an earlier event
        // cannot satisfy it.
        assertEquals(CreateAssetEvent.State.SUCCESS, next(events, CreateAssetEvent.class).state);
        AssetWrapper listed = awaitAsset("Example");
        assertEquals("ann", listed.asset.login);
        assertEquals("line 1\nline 2", listed.getMemo());
        // Decrypted by the bridge and, on the line below, from the server's own copy with cek:
        // both must give the plain password.
        assertEquals("first \"pass\"", assets.decryptPasswordSync(listed));
        assertEquals("first \"pass\"", SimpleCryptoUtils.decryptData(serverAsset(java).getPasswordK(), cek));

        // Edits a copy, so the listed wrapper is left as it was; both the name and the password
        // change.
        AssetWrapper edited = listed.copy();
        edited.asset.name = "Example 2";
        edited.asset.password = "second pass";
        assets.updateAsset(edited);
        assertEquals(UpdateAssetEvent.State.SUCCESS, next(events, UpdateAssetEvent.class).state);
        // awaitAsset matches by name, so this waits until the renamed asset is the single one
        // listed.
        AssetWrapper updated = awaitAsset("Example 2");
        assertEquals("second pass", assets.decryptPasswordSync(updated));
        assertEquals("second pass", SimpleCryptoUtils.decryptData(serverAsset(java).getPasswordK(), cek));

        assets.deleteAsset(updated);
        next(events, DeleteAssetEvent.class);
        // The delete is done once the app's list is empty; the server's list, read through the
        // SDK, must be empty too.
        await("no asset", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(PBCommunication.class).getAssets().isEmpty();
            }
        });
        assertTrue(StandInBackend.await(java.assets().getAssets(true)).isEmpty());
    }

    @Test
    public void documentsAreCreatedUpdatedAndDeletedOnTheServer() throws Exception {
        PBManager java = StandInBackend.newAccount();
        String cek = cek(java);
        signedIn(java);
        SecuredItemsBridge items = get(SecuredItemsBridge.class);
        SafeNoteItem note = new SafeNoteItem();
        note.setTitle("Door code");
        note.setContent("1234");
        note.setLastUpdateDate(new Date());

        // createItem reports through awaitable(); after a success the note carries a positive id.
        items.createItem(note, awaitable());
        assertTrue(outcome());
        assertTrue(note.getId() > 0);
        // The server holds the note encrypted; decrypted with cek it is JSON that holds the title.
        assertTrue(SimpleCryptoUtils.decryptData(serverDocument(java).getContent(), cek).contains("\"title\":\"Door code\""));

        note.setTitle("Gate code");
        items.saveItem(note, awaitable());
        assertTrue(outcome());
        // The local store is polled until its single note carries the new title.
        await("the note changed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<SafeNoteItem> notes = get(SecuredItemsLocalStorage.class).getItems(SafeNoteItem.class);
                return notes.size() == 1 && notes.get(0).getTitle().equals("Gate code");
            }
        });
        assertTrue(SimpleCryptoUtils.decryptData(serverDocument(java).getContent(), cek).contains("\"title\":\"Gate code\""));
        SecuredItemsLocalStorage storage = get(SecuredItemsLocalStorage.class);
        // loadFromJson returns false when an element fails to parse, here the bare number 1, and
        // the one note stored before stays.
        assertFalse("an element that fails to parse", storage.loadFromJson("[{\"type\":\"note\"}, 1]"));
        List<SecuredItem> before = storage.getItems();
        assertEquals("the failed load keeps the stored items", 1, before.size());

        items.deleteItem(note, awaitable());
        assertTrue(outcome());
        // The list from getItems is not changed by the delete: its size stays 1 while the store
        // empties.
        assertEquals("a list taken before the delete is not changed by it", 1, before.size());
        assertTrue(StandInBackend.await(java.documents().getDocuments(true)).isEmpty());
        await("no document", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(SecuredItemsLocalStorage.class).getItems().isEmpty();
            }
        });
    }

    @Test
    public void anAssetSharedWithAnotherMemberIsTheirsOnceTheyAccept() throws Exception {
        PBManager owner = StandInBackend.newAccount();
        String friend = email(StandInBackend.newAccount());
        Events events = signedIn(owner);
        AssetWrapper asset = new AssetWrapper("Shared site", "https://shared.example/");
        asset.asset.login = "ann";
        asset.asset.password = "sh4red pass";
        get(AssetBridge.class).createAsset(asset);
        AssetWrapper listed = awaitAsset("Shared site");
        SharePasswordBridge sharing = get(SharePasswordBridge.class);

        // someone who is no member can't be given it
        sharing.createShareLink(listed, sharees("stranger@example.com"), awaitableShare());
        assertFalse(outcome());
        assertEquals(1, events.of(MemberValidationEvent.class).size());

        sharing.createShareLink(listed, sharees(friend), awaitableShare());
        assertTrue(outcome());

        // Logging out through the bus and clearing the record means awaitOnline sees only the
        // friend's session and its loaded data, not the owner's earlier DataLoadedEvents.
        bus().post(new LogoutEvent(LogoutEvent.Source.SESSION));
        events.all.clear();
        signIn(friend, PASSWORD);
        awaitOnline(events);
        final List<List<SharingRequest>> requests = new CopyOnWriteArrayList<>();
        // The requests arrive through a listener, so they are collected into a list that the test
        // can wait on.
        sharing.getSharingRequests(new com.ixvafen.passwordbox.api.SharePasswordService.GetSharingRequestListener() {
            @Override
            public void onResult(List<SharingRequest> found) {
                requests.add(found);
            }
        });
        awaitNonEmpty(requests);
        assertEquals(1, requests.get(0).size());
        SharingRequest request = requests.get(0).get(0);
        // The request names the owner's address and is not a legacy request.
        assertEquals(email(owner), request.getEmail());
        assertFalse(request.isLegacy());

        final List<Boolean> accepted = new CopyOnWriteArrayList<>();
        sharing.acceptInvivation(request, new com.ixvafen.passwordbox.api.SharePasswordService.AcceptInvitationListener() {
            @Override
            public void onResult() {
                accepted.add(true);
            }
        });
        awaitNonEmpty(accepted);
        get(AssetBridge.class).refreshAssets();
        AssetWrapper shared = awaitAsset("Shared site");
        // The shared asset is not the friend's own; its password is decrypted with the key that
        // the wrapper carries for it.
        assertFalse(shared.belongsToMe);
        assertEquals("sh4red pass", SimpleCryptoUtils.decryptData(shared.asset.password, shared.getPasswordKey()));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // The shared account is enough, since sending feedback changes nothing of the member.
        Events events = signedIn(sharedAccount());

        get(FeedbackBridge.class).sendFeedBack("suggestion", "A \"dark\" theme,\nplease");

        assertTrue(next(events, FeedbackSentEvent.class).success);
        // Takes the last record, because the server may hold feedback that earlier tests sent for
        // the same account.
        JsonObject sent = last(StandInBackend.server().records("feedback"));
        assertEquals("suggestion", sent.get("type").getAsString());
        // Quotes and a newline must reach the server unchanged.
        assertEquals("A \"dark\" theme,\nplease", sent.get("message").getAsString());
        assertEquals(email(sharedAccount()), sent.get("email").getAsString());
    }

    @Test
    public void theVerificationMailAndTheSyncLinkAreSent() throws Exception {
        signedIn(sharedAccount());
        // Counted before sending, since the shared account may already have mails recorded; each
        // send must add exactly one record.
        int verifications = StandInBackend.server().records("verification_email").size();
        int syncLinks = StandInBackend.server().records("sync_link").size();
        MailBridge mail = get(MailBridge.class);

        // Each send reports through awaitableMail(), and outcome() takes its result before the
        // next send starts, so the results cannot be mixed up.
        mail.resendEmailVerification(awaitableMail());
        assertTrue(outcome());
        mail.sendSyncLink(awaitableMail());
        assertTrue(outcome());

        assertEquals(verifications + 1, StandInBackend.server().records("verification_email").size());
        assertEquals(syncLinks + 1, StandInBackend.server().records("sync_link").size());
        assertEquals(email(sharedAccount()), last(StandInBackend.server().records("sync_link")).get("email").getAsString());
    }

    @Test
    public void theRewardsAreListed() throws Exception {
        Events events = signedIn(sharedAccount());
        FreemiumService freemium = get(FreemiumService.class);

        freemium.requestRewards();

        // requestRewards answers with a RewardUpdatedEvent, and freemium.rewards is read only
        // after that event.
        assertEquals(RewardUpdatedEvent.Result.SUCCEED, next(events, RewardUpdatedEvent.class).result);
        List<String> handles = new ArrayList<>();
        for (Reward reward : freemium.rewards) {
            handles.add(reward.getHandle());
        }
        assertTrue(handles.toString(), handles.contains(Reward.REWARD_HANDLE_INSTALL_MOBILE));
        assertTrue(handles.toString(), handles.contains(Reward.REWARD_HANDLE_SHARE_ASSET));
        // The server lists an adjustment of 5 for sharing an asset.
        assertEquals(5, freemium.getRewardAdjustment(Reward.REWARD_HANDLE_SHARE_ASSET));
    }

    @Test
    public void anHeirIsNamedInvitedAgainAndRevoked() throws Exception {
        PBManager java = StandInBackend.newAccount();
        String heir = email(sharedAccount());
        signedIn(java);
        // The heir is the shared account's address; the bridge is built by hand around the
        // application.
        LegacyBridge legacy = new LegacyBridge((PasswordBoxApplicationSupport) app());
        // Both handlers append to one list, a status for the link calls and a copy of the trusted
        // contacts for fetchContacts, so answer() returns them in call order.
        final List<Object> answers = new CopyOnWriteArrayList<>();
        LegacyBridge.CallResultsHandler done = new LegacyBridge.CallResultsHandler() {
            @Override
            public void handle(LegacyBridge.CallResults results) {
                answers.add(results.getStatus());
            }
        };
        LegacyBridge.ContactCallResultsHandler contacts = new LegacyBridge.ContactCallResultsHandler() {
            @Override
            public void handle(LegacyBridge.ContactCallResults results) {
                answers.add(new ArrayList<>(results.getTrustedContacts().values()));
            }
        };

        legacy.createBequeathLink(new String[]{heir}, done);
        // 0 is the status expected from each link call.
        assertEquals(0, answer(answers));
        legacy.fetchContacts(contacts);
        List<?> trusted = (List<?>) answer(answers);
        assertEquals(1, trusted.size());
        LegacyContact named = (LegacyContact) trusted.get(0);
        assertEquals(heir, named.getEmail());
        assertEquals(LegacyContact.ContactTrustLevel.ONE_WAY_TRUST, named.getTrustLevel());
        // The named heir has one-way trust; its link id is a numeric string, parsed for the calls
        // that take an int.
        int link = Integer.parseInt(named.getLinkId());
        legacy.resendInvitation(link, done);
        assertEquals(0, answer(answers));
        // resendInvitation must record a new legacy invitation addressed to the heir.
        assertEquals(heir, last(StandInBackend.server().records("legacy_invitation")).get("to").getAsString());
        legacy.deleteBequeathLink(link, done);
        assertEquals(0, answer(answers));
        legacy.fetchContacts(contacts);
        // After the link is deleted, the heir is no longer among the trusted contacts.
        assertTrue(((List<?>) answer(answers)).isEmpty());
    }

    //region helpers

    private static Object answer(List<Object> answers) throws Exception {
        // Waits for a first answer, then removes it, so the next call waits for its own.
        awaitNonEmpty(answers);
        return answers.remove(0);
    }

    /**
     * Set by sharedAccount() on first use and kept static, so later tests in the same run reuse
     * the same member.
     */
    private static PBManager sharedAccount;
    /**
     * One list per test instance; each listener below appends its success flag, and outcome()
     * removes the oldest.
     */
    private final List<Boolean> outcomes = new CopyOnWriteArrayList<>();

    /** A member the Java SDK signed up, for the jobs that change nothing of it. */
    private static synchronized PBManager sharedAccount() throws Exception {
        // Synchronized, so that two callers cannot both create an account.
        if (sharedAccount == null) {
            sharedAccount = StandInBackend.newAccount();
        }
        return sharedAccount;
    }

    private static String email(PBManager java) {
        return java.getDelegate().getCurrentAccountState().getMember().getEmail();
    }

    private static String cek(PBManager java) {
        return java.getDelegate().getCurrentAccountState().getKeyMaterial().getContentEncryptionKeyAsHexString();
    }

    private static Events signedIn(PBManager java) throws Exception {
        // start() comes first, so the app points at the backend and the bus record exists before
        // the sign-in posts anything.
        Events events = start();
        signIn(email(java), PASSWORD);
        awaitOnline(events);
        return events;
    }

    private static AssetWrapper awaitAsset(final String name) throws Exception {
        final AssetWrapper[] found = new AssetWrapper[1];
        await("the asset " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<AssetWrapper> assets = get(PBCommunication.class).getAssets();
                // Matches only when exactly one asset is listed and it has the name; after a
                // rename, "Example" no longer matches and the wait goes on until "Example 2"
                // shows.
                found[0] = assets.size() == 1 && name.equals(assets.get(0).asset.name) ? assets.get(0) : null;
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static Asset serverAsset(PBManager java) {
        // Reads the server through the SDK and requires exactly one asset there.
        Collection<Asset> assets = StandInBackend.await(java.assets().getAssets(true)).values();
        assertEquals(1, assets.size());
        return assets.iterator().next();
    }

    private static Document serverDocument(PBManager java) {
        Collection<Document> documents = StandInBackend.await(java.documents().getDocuments(true)).values();
        assertEquals(1, documents.size());
        return documents.iterator().next();
    }

    private static List<Sharee> sharees(String email) {
        // A single sharee: the flags as Sharee takes them, and a contact with id 0 and the name
        // "Friend".
        return Collections.singletonList(new Sharee(false, true, new Contact(0, "Friend", email)));
    }

    private static JsonObject last(JsonArray records) {
        // Fails when nothing was recorded; otherwise returns the newest record.
        assertTrue(records.size() > 0);
        return records.get(records.size() - 1).getAsJsonObject();
    }

    private static void awaitNonEmpty(final List<?> list) throws Exception {
        await("an answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isEmpty();
            }
        });
    }

    /** The outcome of the last operation started with a listener of this test. */
    private boolean outcome() throws Exception {
        // The oldest result comes first, so results pair with operations in the order they were
        // started.
        awaitNonEmpty(outcomes);
        return outcomes.remove(0);
    }

    private SecuredItemsService.OnOperationListener awaitable() {
        return new SecuredItemsService.OnOperationListener() {
            @Override
            public void onOperationComplete(SecuredItem item, boolean success) {
                outcomes.add(success);
            }
        };
    }

    private com.ixvafen.passwordbox.api.SharePasswordService.CreateShareLinkListener awaitableShare() {
        return new com.ixvafen.passwordbox.api.SharePasswordService.CreateShareLinkListener() {
            @Override
            public void onResult(boolean success) {
                outcomes.add(success);
            }
        };
    }

    private MailBridge.EmailListener awaitableMail() {
        return new MailBridge.EmailListener() {
            @Override
            public void onSendEmail(boolean success) {
                outcomes.add(success);
            }
        };
    }

    //endregion
}
