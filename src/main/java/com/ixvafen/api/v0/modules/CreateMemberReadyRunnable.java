/*
 * Final step of member creation, run through the module's main-thread executor. It builds a new
 * AccountState from the derived credentials, attaches the server's member and installs that state
 * as current, then emits the member and completes.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.remote.Member;

class CreateMemberReadyRunnable implements Runnable {

    final CreateMemberResponseAction responseAction;
    final Member newMember;

    CreateMemberReadyRunnable(CreateMemberResponseAction responseAction, Member newMember) {
        this.responseAction = responseAction;
        this.newMember = newMember;
    }

    @Override
    public void run() {
        final AccountState newAccountState = new AccountState(responseAction.authData, responseAction.keyMaterial);
        newAccountState.setMember(newMember);
        // The state is installed before onNext, so a subscriber reacting to the member already
        // sees the new account as current.
        responseAction.runnable.onSubscribe.module.stateDelegate.setCurrentAccountState(newAccountState);
        responseAction.runnable.subscriber.onNext(newMember);
        responseAction.runnable.subscriber.onCompleted();
    }

}
