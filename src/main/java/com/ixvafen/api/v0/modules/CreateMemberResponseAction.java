/*
 * Handles a successful create-member response. It parses the body into a Member and records the
 * response's session token and the member's CSRF token on the shared AuthenticationData, then
 * posts CreateMemberReadyRunnable to the main thread.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.local.KeyMaterial;
import com.ixvafen.api.v0.models.remote.Member;

import retrofit.client.Response;
import retrofit.converter.ConversionException;

import rx.functions.Action1;

class CreateMemberResponseAction implements Action1<Response> {

    final CreateMemberRunnable runnable;
    final AuthenticationData authData;
    final KeyMaterial keyMaterial;

    CreateMemberResponseAction(CreateMemberRunnable runnable, AuthenticationData authData, KeyMaterial keyMaterial) {
        this.runnable = runnable;
        this.authData = authData;
        this.keyMaterial = keyMaterial;
    }

    @Override
    public void call(Response response) {
        try {
            Member newMember = runnable.onSubscribe.module.getObjectFromResponse(response, Member.class);
            authData.setSessionToken(runnable.onSubscribe.module.getSessionTokenFromResponse(response));
            // Both tokens are set before the ready step builds the AccountState, because that
            // state is given this same authData object.
            authData.setCsrfToken(newMember.getCsrf());
            runnable.onSubscribe.module.executeOnMainThread(new CreateMemberReadyRunnable(this, newMember));
        } catch (ConversionException ce) {
            // A body that cannot be converted fails the subscription, and no account state is
            // installed in that case.
            runnable.subscriber.onError(ce);
        }
    }
}
