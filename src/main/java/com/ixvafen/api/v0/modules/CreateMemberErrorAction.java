/*
 * Forwards any failure from the member-creation network call to the subscriber held by the
 * originating CreateMemberRunnable, ending that subscription with an error.
 */
package com.ixvafen.api.v0.modules;

import rx.functions.Action1;

class CreateMemberErrorAction implements Action1<Throwable> {

    final CreateMemberRunnable runnable;

    CreateMemberErrorAction(CreateMemberRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void call(Throwable throwable) {
        runnable.subscriber.onError(throwable);
    }

}
