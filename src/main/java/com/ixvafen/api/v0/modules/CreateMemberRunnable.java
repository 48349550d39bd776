/*
 * Background work of member creation. It derives an authentication token from the email address
 * and master password, generates key material for a new account, serialises the cohort map to JSON
 * and sends all of it to the create-member endpoint. The outcome of that call goes to
 * CreateMemberResponseAction or CreateMemberErrorAction. Both hold this runnable to reach the
 * subscriber and the module.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.local.KeyMaterial;
import com.ixvafen.api.v0.utils.json.JsonUtils;

import org.spongycastle.crypto.CryptoException;

import rx.Subscriber;

class CreateMemberRunnable implements Runnable {

    final CreateMemberOnSubscribe onSubscribe;
    final Subscriber subscriber;

    CreateMemberRunnable(CreateMemberOnSubscribe onSubscribe, Subscriber subscriber) {
        this.onSubscribe = onSubscribe;
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        try {

            // Token generation
            final AuthenticationData authData = new AuthenticationData(onSubscribe.emailAddress,
                    SimpleCryptoUtils.deriveAuthenticationToken(onSubscribe.emailAddress, onSubscribe.masterPassword));
            // The request built below carries the derived token and the wrapped key material, not
            // the master password itself.
            final KeyMaterial keyMaterial = KeyMaterial.deriveKeyMaterialForNewAccount(onSubscribe.masterPassword);
            // The cohort is sent as a JSON string, together with the iteration counts and name of
            // LATEST_KEK_DERIVATION_SCHEME.
            final String cohort = JsonUtils.createJsonMapper().toJson(onSubscribe.cohort);

            // After keys and tokens have been derived, go over the network to create the member
            onSubscribe.module.service.createMember(onSubscribe.fullName, onSubscribe.emailAddress, authData.getAuthenticationToken(), cohort,
                    keyMaterial.getKeyEncryptionKeyDerivationSaltAsHexString(),
                    MemberManagerModule.LATEST_KEK_DERIVATION_SCHEME.getServerSideDerivationIterationCount(),
                    MemberManagerModule.LATEST_KEK_DERIVATION_SCHEME.getClientSideDerivationIterationCount(),
                    MemberManagerModule.LATEST_KEK_DERIVATION_SCHEME.getSchemeName(),
                    keyMaterial.getWrappedContentEncryptionKeyAsBase64(), keyMaterial.getWrappedPrivateKeyAsString(),
                    keyMaterial.getPublicKeyAsString())
                    .subscribe(new CreateMemberResponseAction(this, authData, keyMaterial), new CreateMemberErrorAction(this));
        } catch (CryptoException e) {
            // Only a CryptoException from derivation is caught here; network failures arrive
            // through the error action instead.
            subscriber.onError(e);
        }
    }

}
