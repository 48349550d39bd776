package com.ixvafen.api.v0.modules;

import com.google.gson.JsonObject;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.BlockedItem;
import com.ixvafen.api.v0.models.remote.Document;
import com.ixvafen.api.v0.models.remote.Secret;
import com.ixvafen.api.v0.models.wrappers.AssetWrapper;
import com.ixvafen.api.v0.utils.json.JsonUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.crypto.InvalidCipherTextException;

import java.io.File;
import java.util.List;

import static com.ixvafen.passwordbox.dagger.StandInBackend.await;
import static com.ixvafen.passwordbox.dagger.StandInBackend.loggedIn;
import static com.ixvafen.passwordbox.dagger.StandInBackend.newAccount;
import static com.ixvafen.passwordbox.dagger.StandInBackend.newManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {

    /** The account the tests share. */
    private static String email;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PBManager manager;

    @Before
    public void logIn() throws Exception {
        synchronized (ItemJobsTest.class) {
            if (email == null) {
                email = newAccount().getDelegate().getCurrentAccountState().getAuthenticationData().getEmailAddress();
            }
        }
        manager = loggedIn(email);
    }

    @Test
    public void assetsAreCreatedListedReadUpdatedAndDeletedAndTheCacheFollows() throws Exception {
        Asset created = await(manager.assets().createAsset(asset("first password")));
        Long id = created.getId();
        assertSame(created, state().getAssets().get(id));
        assertSame(created, await(manager.assets().getAssetWithID(id.intValue(), false)));
        assertTrue(await(manager.assets().getAssets(true)).containsKey(id));

        manager.wrapAsset(created).encryptPassword("second password");
        Asset updated = await(manager.assets().updateAsset(created));
        assertSame(updated, state().getAssets().get(id));
        Asset read = await(manager.assets().getAssetWithID(id.intValue(), true));
        assertEquals("second password", manager.wrapAsset(read).getDecryptedPassword());

        await(manager.assets().deleteAsset(read));
        assertFalse(state().getAssets().containsKey(id));
        assertFalse(await(manager.assets().getAssets(true)).containsKey(id));
    }

    @Test
    public void documentsAreCreatedListedUpdatedAndDeletedAndTheCacheFollows() throws Exception {
        Document created = await(manager.documents().createDocument(document(null, "{\"kind\":\"note\"}")));
        Long id = created.getId();
        assertSame(created, state().getDocuments().get(id));
        assertEquals(created.getContent(), await(manager.documents().getDocuments(true)).get(id).getContent());

        // another login has no documents cached yet: the update starts its cache
        manager = loggedIn(email);
        Document updated = await(manager.documents().updateDocument(document(id, "{\"kind\":\"memo\"}")));
        assertSame(updated, state().getDocuments().get(id));
        assertEquals(updated.getContent(), await(manager.documents().getDocuments(true)).get(id).getContent());

        await(manager.documents().deleteDocument(updated));
        assertFalse(state().getDocuments().containsKey(id));
        assertFalse(await(manager.documents().getDocuments(true)).containsKey(id));
    }

    @Test
    public void secretsAreCreatedListedUpdatedAndDeletedAndTheCacheFollows() throws Exception {
        Asset asset = await(manager.assets().createAsset(asset("link password")));
        Secret created = await(manager.secrets().createSecret(new Secret().withAssetId(asset.getId())
                .withCryptedKey(asset.getPasswordK()).withShared(false).withVisible(true)));
        Long id = created.getId();
        assertSame(created, state().getSecrets().get(id));
        assertEquals(asset.getId(), await(manager.secrets().getSecrets(true)).get(id).getAssetId());

        Secret updated = await(manager.secrets().updateSecret(created.withVisible(false)));
        assertFalse(updated.getVisible());
        assertSame(updated, state().getSecrets().get(id));

        await(manager.secrets().deleteSecret(updated));
        assertFalse(state().getSecrets().containsKey(id));
        assertFalse(await(manager.secrets().getSecrets(true)).containsKey(id));
    }

    @Test
    public void blockedItemsAreFetchedOnceThenServedFromTheCache() throws Exception {
        List<BlockedItem> items = await(manager.blockedItems().getBlockedItems(false));
        assertTrue(items.isEmpty());
        assertSame(items, state().getBlockedItems());
        assertSame(items, await(manager.blockedItems().getBlockedItems(false)));
    }

    @Test
    public void itemsEncryptedAtOneLoginDecryptAtAnother() throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("memo_k", SimpleCryptoUtils.encryptData("a memo", cek()));
        Asset asset = JsonUtils.createJsonMapper().fromJson(json, Asset.class);
        manager.wrapAsset(asset).encryptPassword("wrapped password");
        Long assetId = await(manager.assets().createAsset(asset)).getId();
        Long documentId = await(manager.documents().createDocument(document(null, "{\"kind\":\"wrapped\"}"))).getId();

        PBManager other = loggedIn(email);
        AssetWrapper wrapper = other.wrapAsset(await(other.assets().getAssets(true)).get(assetId));
        assertTrue(wrapper.belongsToUser());
        assertFalse(wrapper.isSharedAsset());
        assertEquals("wrapped password", wrapper.getDecryptedPassword());
        assertEquals("a memo", wrapper.getDecryptedMemo());
        assertEquals("{\"kind\":\"wrapped\"}", other.wrapDocument(await(other.documents().getDocuments(true)).get(documentId))
                .getDecryptedDocumentAsJsonString());
    }

    @Test
    public void accountStateIsSavedAndRestoredWithoutAPincode() throws Exception {
        Asset asset = await(manager.assets().createAsset(asset("saved password")));
        storage(manager).saveAccountState(-1, null);

        PBManager restored = newManager();
        storage(restored).restoreAccountState(email, null, null);
        assertRestored(restored, asset);
    }

    @Test
    public void accountStateIsSavedAndRestoredWithAPincode() throws Exception {
        Asset asset = await(manager.assets().createAsset(asset("saved password")));
        storage(manager).saveAccountState(-1, "2468");

        try {
            storage(newManager()).restoreAccountState(email, null, null);
            fail("the state saved with a pincode must not open without it");
        } catch (InvalidCipherTextException expected) {
        }
        PBManager restored = newManager();
        storage(restored).restoreAccountState(email, null, "2468");
        assertRestored(restored, asset);
    }

    /** The SDK's storage of the manager's state, writing into the test's temporary folder. */
    private AccountStateStorageDelegate storage(PBManager manager) {
        final File file = new File(folder.getRoot(), "localStorage.json");
        return new AccountStateStorageDelegate(manager.getDelegate()) {
            @Override
            File getLocalStorageFile(String email) {
                return file;
            }
        };
    }

    private void assertRestored(PBManager restored, Asset asset) {
        AccountState state = restored.getDelegate().getCurrentAccountState();
        assertTrue(restored.getDelegate().hasValidAuthenticationData());
        assertEquals(cek(), state.getKeyMaterial().getContentEncryptionKeyAsHexString());
        assertEquals("saved password", restored.wrapAsset(state.getAssets().get(asset.getId())).getDecryptedPassword());
        assertTrue(await(restored.assets().getAssets(true)).containsKey(asset.getId()));
    }

    private AccountState state() {
        return manager.getDelegate().getCurrentAccountState();
    }

    private String cek() {
        return state().getKeyMaterial().getContentEncryptionKeyAsHexString();
    }

    private Asset asset(String password) {
        Asset asset = new Asset();
        manager.wrapAsset(asset).encryptPassword(password);
        return asset;
    }

    private Document document(Long id, String content) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("content", SimpleCryptoUtils.encryptData(content, cek()));
        return JsonUtils.createJsonMapper().fromJson(json, Document.class);
    }
}
