/*
 * Shares an asset with contacts by giving each contact a one-time key, registering the contacts,
 * and then uploading, for each contact, a secret that holds the asset's password encrypted under
 * that contact's key. shareAssetWithContacts adds any missing keys to the Contact objects in place
 * and calls the contacts module's addContactsIfNeeded. Only when that completes does it run
 * createSecretsForAssetSharingWithContacts, and any error along the way goes to the caller's
 * subscriber. The secrets step first recovers each one-time key using the account's content key.
 * Both methods read key material and contacts from stateDelegate's current account state at
 * subscription time.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.local.KeyMaterial;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.Contact;
import com.ixvafen.api.v0.models.remote.Secret;
import com.ixvafen.api.v0.models.wrappers.AssetWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.crypto.CryptoException;
import org.spongycastle.util.encoders.Hex;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

public class SharingManagerModule
extends AbstractManagerModule
{
    /**
     * Used to log encryption or decryption failures while secrets are being built.
     */
    final static Logger LOGGER = LoggerFactory.getLogger(SharingManagerModule.class);

    // -------------------------------------------- Constructor -----------------------------------

    public SharingManagerModule(PBManager parentManager)
    {
        super(parentManager);
    }

    // -------------------------------------------- Public Methods --------------------------------

    public Observable<Void> shareAssetWithContacts(final Asset asset, final List<Contact> listOfContactsToShareWith)
    {
        // Nothing runs until subscription, and each new subscription repeats the whole flow. The
        // observable emits no items, only completion or an error, and results are observed on the
        // scheduler returned by mainThreadScheduler().
        return Observable
            .create(new Observable.OnSubscribe<Void>()
            {
                @Override
                public void call(final Subscriber<? super Void> subscriber)
                {
                    try
                    {
                        // The current account state must already hold key material when a
                        // subscriber arrives, because it is read here rather than when the method
                        // is called.
                        final KeyMaterial keyMaterial = stateDelegate.getCurrentAccountState().getKeyMaterial();
                        for(Contact contact : listOfContactsToShareWith)
                        {
                            // Don't do any encryption if the contact already has both of the secret keys associated
                            if(contact.getSecretMemberK() == null || contact.getSecretContactPub() == null)
                            {
                                // The hex one-time key is stored in two encrypted forms. One is
                                // under this account's content key, which createSecrets later
                                // decrypts. The other is encrypted to the contact's public key so
                                // the contact can recover it.
                                final String unencryptedOneTimeUseKey = Hex.toHexString(SimpleCryptoUtils.generateFreshContentEncryptionKey());
                                final String encryptedMemberKData = SimpleCryptoUtils.encryptData(unencryptedOneTimeUseKey, keyMaterial.getContentEncryptionKeyAsHexString());
                                contact.setSecretMemberK(encryptedMemberKData);

                                final String sharedEncryptedContactPubData = SimpleCryptoUtils.encryptSharedSecret(unencryptedOneTimeUseKey, contact.getPublicKey());
                                contact.setSecretContactPub(sharedEncryptedContactPubData);
                            }
                        }

                        // Contacts are registered before any secret is built because each secret
                        // needs a contact ID. The same mutated list is passed on, so the keys set
                        // above reach the next step.
                        parentManager
                            .contacts()
                            .addContactsIfNeeded(listOfContactsToShareWith)
                            .doOnError(new Action1<Throwable>()
                            {
                                @Override
                                public void call(Throwable throwable)
                                {
                                    // If adding contacts fails, the error reaches the caller and
                                    // no secrets are created.
                                    subscriber.onError(throwable);
                                }
                            })
                            .doOnCompleted(new Action0()
                            {
                                @Override
                                public void call()
                                {
                                    // This inner chain is subscribed with ignoringSubscriber().
                                    // Its outcome therefore reaches the outer subscriber only
                                    // through these doOnError and doOnCompleted hooks.
                                    createSecretsForAssetSharingWithContacts(asset, listOfContactsToShareWith)
                                        .doOnError(new Action1<Throwable>()
                                        {
                                            @Override
                                            public void call(Throwable throwable)
                                            {
                                                subscriber.onError(throwable);
                                            }
                                        })
                                        .doOnCompleted(new Action0()
                                        {
                                            @Override
                                            public void call()
                                            {
                                                //if we have added the contact, and created secrets, complete with void
                                                subscriber.onCompleted();
                                            }
                                        })
                                        .subscribe(ignoringSubscriber());
                                }
                            })
                            .subscribe(ignoringSubscriber());
                    }
                    catch (CryptoException e)
                    {
                        // A crypto failure on any contact stops the flow before contacts are
                        // added. Contacts earlier in the list may already hold new keys in memory.
                        subscriber.onError(e);
                    }
                }
            })
            .observeOn(mainThreadScheduler());
    }

    /**
     * Expects every contact to carry a secretMemberK, as shareAssetWithContacts ensures. It
     * completes once all secrets are uploaded and emits no items.
     */
    final Observable<Void> createSecretsForAssetSharingWithContacts(final Asset asset, final List<Contact> listOfContactsToShareWith)
    {
        return Observable.create(new Observable.OnSubscribe<Void>()
        {
            @Override
            public void call(final Subscriber<? super Void> subscriber)
            {
                try
                {
                    final KeyMaterial keyMaterial = stateDelegate.getCurrentAccountState().getKeyMaterial();
                    // These are unsubscribed create calls, so nothing uploads until they are
                    // merged below. An empty contact list gives an empty merge, which completes at
                    // once.
                    List<Observable<Secret>> secretList = new ArrayList<Observable<Secret>>();
                    for(Contact contact : listOfContactsToShareWith)
                    {
                        Long contactId = contact.getId();
                        // A contact without an ID is matched by email against the cached contacts,
                        // and the first equal email wins. If there is no match, it throws
                        // IllegalStateException, which the CryptoException catch below does not
                        // handle.
                        if(contactId == null)
                        {
                            boolean foundContact = false;
                            final Collection<Contact> contacts = stateDelegate.getCurrentAccountState().getContacts().values();
                            for(Contact tempContact : contacts)
                            {
                                if(tempContact.getEmail().equals(contact.getEmail()))
                                {
                                    contactId = tempContact.getId();
                                    foundContact = true;
                                    break;
                                }
                            }
                            if(!foundContact)
                            {
                                throw new IllegalStateException("Unable to find ID for contact");
                            }
                        }

                        //get the decrypted secret value
                        final AssetWrapper wrappedAsset = parentManager.wrapAsset(asset);

                        // decrypt the secretMemberK with the contentEncryptionKey of the currently logged in account
                        final String secretMemberK = SimpleCryptoUtils.decryptData(contact.getSecretMemberK(), keyMaterial.getContentEncryptionKeyAsHexString());

                        // The asset's password in plain form. It is re-encrypted under the
                        // per-contact one-time key so that whoever holds that key can read it.
                        String assetDecryptedPassword = wrappedAsset.getDecryptedPassword();

                        // Encrypt the secret with the new secretMemberK for the receiving sharing user
                        final String cryptedKey = SimpleCryptoUtils.encryptData(assetDecryptedPassword, secretMemberK);

                        // Links the asset to the resolved contact ID and marks the secret as
                        // shared and visible.
                        final Secret secret = new Secret()
                            .withAssetId(asset.getId())
                            .withContactId(contactId)
                            .withShared(true)
                            .withCryptedKey(cryptedKey)
                            .withVisible(true);

                        secretList.add(parentManager.secrets().createSecret(secret));
                    }

                    // Merge all the secrets so they all upload, then complete the entire transaction
                    Observable
                        .merge(secretList, 2)
                        .doOnError(new Action1<Throwable>()
                        {
                            // merge with a limit of 2 runs at most two uploads at once. The first
                            // error is passed on here, and completion comes only after every
                            // upload finishes.
                            @Override
                            public void call(Throwable throwable)
                            {
                                subscriber.onError(throwable);
                            }
                        })
                        .doOnCompleted(new Action0()
                        {
                            @Override
                            public void call()
                            {
                                subscriber.onCompleted();
                            }
                        })
                        .subscribe(ignoringSubscriber());
                }
                catch (CryptoException e)
                {
                    // Logged here as well as forwarded, because the outer flow passes errors on
                    // without logging them.
                    LOGGER.error("Unable to encrypt or decrypt data", e);
                    subscriber.onError(e);
                }
            }
        });
    }
}
