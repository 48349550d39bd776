/*
 * Holds a changed value and declares the two steps an implementation supplies: sending the update
 * to the web service and applying it to the cached account state.
 */
package com.ixvafen.api.v0.modules.crud;

import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;

import rx.Observable;

public abstract class UpdateDataDelegate<T>
{
    // -------------------------------------------- Fields ----------------------------------------

    protected final T dataToBeUpdated;

    // -------------------------------------------- Constructor -----------------------------------

    public UpdateDataDelegate(T dataToBeUpdated)
    {
        this.dataToBeUpdated = dataToBeUpdated;
    }

    // -------------------------------------- Public Methods --------------------------------------

    public T getDataToBeUpdated()
    {
        return dataToBeUpdated;
    }

    /**
     * Returns T, so the server's version of the updated value can be handed to updateCachedData in
     * place of the local one.
     */
    public abstract Observable<T> updateRemoteData(PBWebService webService, AuthenticationData authenticationData, T dataToBeUpdated);

    public abstract void updateCachedData(AccountState currentAccountState, T dataToBeUpdated);
}
