/*
 * Supplies the member-specific parts of the generic read flow. It returns the cached member from
 * the account state, fetches that member by id with the session cookie, and replaces the cached
 * member with the fetched one.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Member;
import com.ixvafen.api.v0.modules.crud.GetDataDelegate;

import rx.Observable;

class MemberGetDelegate extends GetDataDelegate<Member, Member> {

    final MemberManagerModule module;

    MemberGetDelegate(MemberManagerModule module) {
        this.module = module;
    }

    @Override
    public Member getCachedData(AccountState accountState) {
        return accountState.getMember();
    }

    @Override
    public Observable<Member> fetchRemoteData(PBWebService service, AccountState accountState, AuthenticationData authenticationData) {
        // This needs a member already cached on the account state, because that member's id
        // selects which member to fetch.
        return service.getMemberWithID(Long.toString(accountState.getMember().getId()), authenticationData.getSessionTokenAsCookie());
    }

    @Override
    public Member replaceCachedDataWith(AccountState accountState, Member member) {
        accountState.setMember(member);
        return member;
    }

}
