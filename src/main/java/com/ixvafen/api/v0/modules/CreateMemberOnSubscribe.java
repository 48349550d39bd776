/*
 * Holds the inputs for creating a member. On each subscription it hands a new CreateMemberRunnable
 * to the module's background executor, so key derivation and the network call run off the
 * subscribing thread.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.models.remote.Member;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;

class CreateMemberOnSubscribe implements Observable.OnSubscribe<Member> {

    final MemberManagerModule module;
    final String emailAddress;
    final String masterPassword;
    final Map cohort;
    final String fullName;

    CreateMemberOnSubscribe(MemberManagerModule module, String emailAddress, String masterPassword, Map cohort, String fullName) {
        this.module = module;
        this.emailAddress = emailAddress;
        this.masterPassword = masterPassword;
        this.cohort = cohort;
        this.fullName = fullName;
    }

    @Override
    public void call(Subscriber<? super Member> subscriber) {
        // Each subscription gets its own runnable bound to that subscriber, so subscribing twice
        // starts two independent creation attempts.
        module.executeBackgroundTasks(new CreateMemberRunnable(this, subscriber));
    }

}
