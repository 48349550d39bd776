/*
 * Passes any error from the last-data-updated request straight to the subscriber captured when the
 * request was made, ending that subscription.
 */
package com.ixvafen.api.v0.modules;

import rx.Subscriber;
import rx.functions.Action1;

class MemberLastDataUpdatedErrorAction implements Action1<Throwable> {

    final MemberLastDataUpdatedOnSubscribe onSubscribe;
    final Subscriber subscriber;

    MemberLastDataUpdatedErrorAction(MemberLastDataUpdatedOnSubscribe onSubscribe, Subscriber subscriber) {
        this.onSubscribe = onSubscribe;
        this.subscriber = subscriber;
    }

    @Override
    public void call(Throwable throwable) {
        subscriber.onError(throwable);
    }

}
