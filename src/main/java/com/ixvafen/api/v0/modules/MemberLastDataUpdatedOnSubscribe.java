/*
 * On subscription, reads the current account state from the parent manager and requests the
 * member's last-data-update record. It passes that state and the subscriber on to the response and
 * error actions.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.remote.MemberLastDataUpdated;

import rx.Observable;
import rx.Subscriber;

class MemberLastDataUpdatedOnSubscribe implements Observable.OnSubscribe<MemberLastDataUpdated> {

    final MemberManagerModule module;

    MemberLastDataUpdatedOnSubscribe(MemberManagerModule module) {
        this.module = module;
    }

    @Override
    public void call(Subscriber<? super MemberLastDataUpdated> subscriber) {
        // The state is captured now, so the reply's session token is written to this state even if
        // the current state changes before the reply arrives. The state must have a member and
        // authentication data.
        final AccountState currentAccountState = module.parentManager.getDelegate().getCurrentAccountState();
        module.service.getLastDataUpdate(currentAccountState.getMember().getId().toString(),
                currentAccountState.getAuthenticationData().getSessionTokenAsCookie())
                .subscribe(new MemberLastDataUpdatedResponseAction(this, currentAccountState, subscriber),
                        new MemberLastDataUpdatedErrorAction(this, subscriber));
    }

}
