/*
 * Receives the raw last-data-updated response, together with the account state and subscriber
 * captured at subscription, and leaves all parsing to MemberLastDataUpdatedRunnable on the main
 * thread.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.models.local.AccountState;

import retrofit.client.Response;

import rx.Subscriber;
import rx.functions.Action1;

class MemberLastDataUpdatedResponseAction implements Action1<Response> {

    final MemberLastDataUpdatedOnSubscribe onSubscribe;
    final AccountState currentAccountState;
    final Subscriber subscriber;

    MemberLastDataUpdatedResponseAction(MemberLastDataUpdatedOnSubscribe onSubscribe, AccountState currentAccountState,
                                        Subscriber subscriber) {
        this.onSubscribe = onSubscribe;
        this.currentAccountState = currentAccountState;
        this.subscriber = subscriber;
    }

    @Override
    public void call(Response response) {
        // No work is done on the delivering thread; the response is handed over unchanged.
        onSubscribe.module.executeOnMainThread(new MemberLastDataUpdatedRunnable(this, response));
    }
}
