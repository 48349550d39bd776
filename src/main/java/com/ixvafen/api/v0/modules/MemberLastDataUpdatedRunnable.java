/*
 * Runs on the main thread to finish a last-data-updated request. It converts the response body and
 * stores the response's session token on the captured account state's authentication data, then
 * emits the parsed object and completes.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.models.remote.MemberLastDataUpdated;

import retrofit.client.Response;
import retrofit.converter.ConversionException;

class MemberLastDataUpdatedRunnable implements Runnable {

    final MemberLastDataUpdatedResponseAction responseAction;
    final Response response;

    MemberLastDataUpdatedRunnable(MemberLastDataUpdatedResponseAction responseAction, Response response) {
        this.responseAction = responseAction;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            final MemberLastDataUpdated object = responseAction.onSubscribe.module.getObjectFromResponse(response, MemberLastDataUpdated.class);
            // Parsing comes first, so a body that fails to convert leaves the stored session token
            // unchanged and ends the subscription with that error.
            responseAction.currentAccountState.getAuthenticationData()
                    .setSessionToken(responseAction.onSubscribe.module.getSessionTokenFromResponse(response));
            responseAction.subscriber.onNext(object);
            responseAction.subscriber.onCompleted();
        } catch (ConversionException ce) {
            responseAction.subscriber.onError(ce);
        }
    }
}
