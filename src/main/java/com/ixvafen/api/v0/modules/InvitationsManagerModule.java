/*
 * Lists pending and accepted invitations and accepts an invitation, all through PBWebService with
 * the current session. The two listings use the inherited getData helper with delegates. Each
 * delegate rebuilds an ordered id-keyed map from the server list and stores it in its own
 * AccountState field. Acceptance is a direct service call whose responses are reduced to one
 * Boolean.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Invitation;
import com.ixvafen.api.v0.modules.crud.GetDataDelegate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

public class InvitationsManagerModule extends AbstractManagerModule {
    public InvitationsManagerModule(final PBManager parentManager) {
        super(parentManager);
    }

    /*** INVITATIONS ***/

    public Observable<Map<Long, Invitation>> getInvitations(final boolean forceReload) {
        // The caller's forceReload flag is passed straight to getData, together with the cache
        // reader, the remote fetch and the cache rebuild below.
        return getData(new GetDataDelegate<List<Invitation>, Map<Long, Invitation>>() {
            @Override
            public Map<Long, Invitation> getCachedData(AccountState accountState) {
                return accountState.getInvitations();
            }

            @Override
            public Observable<List<Invitation>> fetchRemoteData(PBWebService service, AccountState accountState, AuthenticationData authData) {
                return service.getInvitations(authData.getSessionTokenAsCookie());
            }

            @Override
            public Map<Long, Invitation> replaceCachedDataWith(AccountState accountState, List<Invitation> remoteData) {
                // LinkedHashMap keeps the server order. A repeated id keeps its first position but
                // takes the later value.
                Map<Long, Invitation> invitationMap = new LinkedHashMap<Long, Invitation>(remoteData.size());
                for (Invitation invitation : remoteData) {
                    invitationMap.put(invitation.getId(), invitation);
                }

                accountState.setInvitations(invitationMap);
                return invitationMap;
            }
        }, forceReload).observeOn(mainThreadScheduler());
    }

    public Observable<Map<Long, Invitation>> getAcceptedInvitations(final boolean forceReload) {
        // Same pattern as getInvitations, but it reads and writes the separate
        // accepted-invitations field, so the two listings never overwrite each other.
        return getData(new GetDataDelegate<List<Invitation>, Map<Long, Invitation>>() {
            @Override
            public Map<Long, Invitation> getCachedData(AccountState accountState) {
                return accountState.getAcceptedInvitations();
            }

            @Override
            public Observable<List<Invitation>> fetchRemoteData(PBWebService service, AccountState accountState, AuthenticationData authData) {
                return service.getAcceptedInvitations(authData.getSessionTokenAsCookie());
            }

            @Override
            public Map<Long, Invitation> replaceCachedDataWith(AccountState accountState, List<Invitation> remoteData) {
                Map<Long, Invitation> invitationMap = new LinkedHashMap<Long, Invitation>(remoteData.size());
                for (Invitation invitation : remoteData) {
                    invitationMap.put(invitation.getId(), invitation);
                }

                accountState.setAcceptedInvitations(invitationMap);
                return invitationMap;
            }
        }, forceReload).observeOn(mainThreadScheduler());
    }

    public Observable<Boolean> acceptInvitation(Invitation invitationToAccept) {
        // Acceptance is keyed by the invitation's member id, not by its own id.
        Long memberId = invitationToAccept.getMemberId();
        return acceptInvitation(memberId);
    }

    public Observable<Boolean> acceptInvitation(Long memberId) {
        // No hasValidAuthenticationData check runs here; the authentication data is read straight
        // from the current account state.
        AccountState state = stateDelegate.getCurrentAccountState();
        AuthenticationData authData = state.getAuthenticationData();

        // Sends the CSRF token with the cookie. No observeOn is applied, so the result arrives on
        // whatever thread the service call emits on.
        return service.acceptInvitation(authData.getSessionTokenAsCookie(), authData.getCsrfToken(), String.valueOf(memberId))
                .all(new Func1<Response, Boolean>() {
                    @Override
                    public Boolean call(Response response) {
                        return response.getStatus() == 200;
                    }
                });
    }
}
