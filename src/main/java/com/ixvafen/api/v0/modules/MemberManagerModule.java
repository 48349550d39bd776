/*
 * Public entry point for member operations, each returning an Observable delivered on the
 * main-thread scheduler. Creation and the last-data-updated query build their own OnSubscribe
 * chains. Getting and updating a member reuse the inherited generic data flows with member
 * delegates.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.schemes.KEKDerivationScheme;
import com.ixvafen.api.v0.models.remote.Member;
import com.ixvafen.api.v0.models.remote.MemberLastDataUpdated;

import java.util.Map;

import rx.Observable;

public class MemberManagerModule extends AbstractManagerModule {

    /**
     * Scheme whose iteration counts and name are sent to the server when a new member is created.
     */
    static final KEKDerivationScheme LATEST_KEK_DERIVATION_SCHEME = KEKDerivationScheme.KEK_DERIVATION_SCHEME_VERSION_1;

    public MemberManagerModule(PBManager parentManager) {
        super(parentManager);
    }

    public Observable<Member> createMember(String fullName, String emailAddress, String masterPassword,
                                           Map<String, Object> cohort) {
        // This will be the single instance of the email address that is used for all crypto-specific operations until the creation is complete
        final String normalizedEmailAddress = emailAddress.trim().toLowerCase();
        return Observable.create(new CreateMemberOnSubscribe(this, normalizedEmailAddress, masterPassword, cohort, fullName))
                .observeOn(mainThreadScheduler());
    }

    public Observable<Member> getMember() {
        // Always passes false for the flag that SecretsManagerModule exposes to callers as
        // forceUpdate.
        return getData(new MemberGetDelegate(this), false).observeOn(mainThreadScheduler());
    }

    public Observable<Member> updateMember(Member updatedMember) {
        return updateData(new MemberUpdateDelegate(this, updatedMember)).observeOn(mainThreadScheduler());
    }

    public Observable<MemberLastDataUpdated> getLastDataUpdatedTimestamp() {
        return Observable.create(new MemberLastDataUpdatedOnSubscribe(this)).observeOn(mainThreadScheduler());
    }

}
