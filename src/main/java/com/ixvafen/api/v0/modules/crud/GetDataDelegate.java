/*
 * Declares how one kind of account data is fetched remotely as RT, read from the cache as CT, and
 * stored by replacing the cache.
 */
package com.ixvafen.api.v0.modules.crud;

import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;

import rx.Observable;

public abstract class GetDataDelegate<RT, CT>
{
    // -------------------------------------- Public Methods --------------------------------------

    public abstract Observable<RT> fetchRemoteData(PBWebService webService, AccountState currentAccountState, AuthenticationData authenticationData);

    public abstract CT getCachedData(AccountState currentAccountState);

    /**
     * Turns fetched RT data into the cached CT form and returns it, so storing and reading back
     * happen in one call.
     */
    public abstract CT replaceCachedDataWith(AccountState currentAccountState, RT newData);
}
