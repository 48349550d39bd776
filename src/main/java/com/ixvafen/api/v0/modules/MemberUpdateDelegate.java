/*
 * Supplies the member-specific parts of the generic update flow. These are a call that updates the
 * member by id with session cookie and CSRF token, and replacement of the cached member with the
 * updated data.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Member;
import com.ixvafen.api.v0.modules.crud.UpdateDataDelegate;

import rx.Observable;

class MemberUpdateDelegate extends UpdateDataDelegate<Member> {

    final MemberManagerModule module;

    MemberUpdateDelegate(MemberManagerModule module, Member updatedData) {
        super(updatedData);
        this.module = module;
    }

    @Override
    public Observable<Member> updateRemoteData(PBWebService service, AuthenticationData authenticationData, Member member) {
        // The member's id is sent as a string value and the full member object as the body.
        return service.updateMemberWithID(authenticationData.getSessionTokenAsCookie(), authenticationData.getCsrfToken(),
                String.valueOf(member.getId()), member);
    }

    @Override
    public void updateCachedData(AccountState accountState, Member updatedData) {
        accountState.setMember(updatedData);
    }

}
