/*
 * Holds a value to be removed and declares the two steps an implementation supplies: deleting it
 * through the web service and removing it from the cached account state.
 */
package com.ixvafen.api.v0.modules.crud;

import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;

import retrofit.client.Response;

import rx.Observable;

public abstract class DeleteDataDelegate<T>
{
    // -------------------------------------------- Fields ----------------------------------------

    protected final T dataToBeDeleted;

    // -------------------------------------------- Constructor -----------------------------------

    public DeleteDataDelegate(T dataToBeDeleted)
    {
        this.dataToBeDeleted = dataToBeDeleted;
    }

    // -------------------------------------- Public Methods --------------------------------------

    public T getDataToBeDeleted()
    {
        return dataToBeDeleted;
    }

    /**
     * Yields the HTTP Response instead of T. The value to drop from the cache therefore comes from
     * the field or the argument, not from the server.
     */
    public abstract Observable<Response> deleteRemoteData(PBWebService webService, AuthenticationData authenticationData, T dataToBeDeleted);

    public abstract void removeFromCachedData(AccountState currentAccountState, T dataToBeDeleted);
}
