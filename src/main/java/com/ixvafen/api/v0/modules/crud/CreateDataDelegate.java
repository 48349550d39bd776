/*
 * Holds a value to be created and declares the two steps an implementation supplies: creating it
 * through the web service and adding it to the cached account state.
 */
package com.ixvafen.api.v0.modules.crud;

import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;

import rx.Observable;

public abstract class CreateDataDelegate<T>
{
    // -------------------------------------------- Fields ----------------------------------------

    protected final T newData;

    // -------------------------------------------- Constructor -----------------------------------

    public CreateDataDelegate(T newData)
    {
        this.newData = newData;
    }

    // -------------------------------------- Public Methods --------------------------------------

    public T getNewData()
    {
        return newData;
    }

    /**
     * Takes and returns the same type T, so the value from the remote call can be passed straight
     * to appendToCachedData.
     */
    public abstract Observable<T> createRemoteData(PBWebService webService, AuthenticationData authenticationData, T newData);

    public abstract void appendToCachedData(AccountState currentAccountState, T newData);
}
