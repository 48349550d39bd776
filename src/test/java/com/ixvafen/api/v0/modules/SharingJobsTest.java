package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.Contact;
import com.ixvafen.api.v0.models.remote.Invitation;
import com.ixvafen.api.v0.models.remote.Secret;
import com.ixvafen.api.v0.models.wrappers.AssetWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.Collections;

import static com.ixvafen.passwordbox.dagger.StandInBackend.await;
import static com.ixvafen.passwordbox.dagger.StandInBackend.newAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest {

    @Test
    public void contactAddedByItsLookedUpKeyIsReinvitedAndAcceptsTheInvitation() throws Exception {
        PBManager owner = newAccount();
        PBManager friend = newAccount();

        // The lookup carries the friend's public key, which the next line checks against the
        // friend's own key material before the contact is added.
        Contact found = await(owner.contacts().findContactByEmail(email(friend)));
        assertEquals(state(friend).getKeyMaterial().getPublicKeyAsString(), found.getPublicKey());
        Contact added = await(owner.contacts().addContact(found));
        assertEquals(memberId(friend), added.getMemberId());
        // The added contact is the very instance cached in the owner's account state, keyed by its
        // id.
        assertSame(added, state(owner).getContacts().get(added.getId()));
        assertTrue(await(owner.contacts().getContacts(true)).containsKey(added.getId()));
        assertTrue(await(owner.contacts().resendContactInvitation(added.getId().intValue())));

        // The re-sent invitation is the friend's only pending one, and it names the owner's member
        // id.
        Invitation invitation = single(await(friend.invitations().getInvitations(true)).values());
        assertEquals(memberId(owner), invitation.getMemberId());
        assertTrue(await(friend.invitations().acceptInvitation(invitation)));
        assertTrue(await(friend.invitations().getAcceptedInvitations(true)).containsKey(invitation.getId()));
        // Accepting moves the invitation from pending to accepted and makes the owner the friend's
        // only contact.
        assertTrue(await(friend.invitations().getInvitations(true)).isEmpty());
        assertEquals(memberId(owner), single(await(friend.contacts().getContacts(true)).values()).getMemberId());
    }

    @Test
    public void assetSharedWithAContactIsReadableWithTheContactsKey() throws Exception {
        PBManager owner = newAccount();
        PBManager friend = newAccount();
        Asset asset = new Asset();
        owner.wrapAsset(asset).encryptPassword("shared password");
        asset = await(owner.assets().createAsset(asset));

        Contact contact = await(owner.contacts().findContactByEmail(email(friend)));
        // The contact was only looked up, not added, so the sharing call itself adds it: one
        // contact and one shared secret joining the asset to it appear below.
        await(owner.sharing().shareAssetWithContacts(asset, Collections.singletonList(contact)));
        Contact added = single(await(owner.contacts().getContacts(true)).values());
        assertEquals(memberId(friend), added.getMemberId());
        Secret secret = single(await(owner.secrets().getSecrets(true)).values());
        assertEquals(asset.getId(), secret.getAssetId());
        assertEquals(added.getId(), secret.getContactId());
        assertTrue(secret.getShared());

        // Here the friend accepts by the owner's member id rather than by an invitation object,
        // then fetches its contacts before its assets.
        assertTrue(await(friend.invitations().acceptInvitation(memberId(owner))));
        await(friend.contacts().getContacts(true));
        AssetWrapper shared = friend.wrapAsset(await(friend.assets().getAssets(true)).get(asset.getId()));
        assertTrue(shared.isSharedAsset());
        assertFalse(shared.belongsToUser());
        // The friend's wrapper decrypts the same plaintext the owner encrypted, even though the
        // asset is marked as not its own.
        assertEquals("shared password", shared.getDecryptedPassword());
    }

    private static AccountState state(PBManager manager) {
        return manager.getDelegate().getCurrentAccountState();
    }

    private static String email(PBManager manager) {
        return state(manager).getAuthenticationData().getEmailAddress();
    }

    private static Long memberId(PBManager manager) {
        return state(manager).getMember().getId();
    }

    /**
     * Throws an assertion error on an empty collection or on one with more than one element;
     * otherwise returns its sole element.
     */
    private static <T> T single(Collection<T> values) {
        assertEquals(1, values.size());
        return values.iterator().next();
    }
}
