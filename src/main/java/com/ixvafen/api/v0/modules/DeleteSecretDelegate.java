/*
 * Supplies the secret-specific parts of the generic delete flow. These are a delete call for the
 * secret's id with session cookie and CSRF token, and removal of that id from the cached secrets
 * map.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Secret;
import com.ixvafen.api.v0.modules.crud.DeleteDataDelegate;

import java.util.Map;

import retrofit.client.Response;

import rx.Observable;

class DeleteSecretDelegate extends DeleteDataDelegate<Secret> {

    final SecretsManagerModule module;

    DeleteSecretDelegate(SecretsManagerModule module, Secret objectToDelete) {
        super(objectToDelete);
        this.module = module;
    }

    @Override
    public Observable<Response> deleteRemoteData(PBWebService service, AuthenticationData authenticationData, Secret objectToDelete) {
        // The id is sent as its decimal string form; for example, id 42 becomes "42".
        return service.deleteSecretWithID(authenticationData.getSessionTokenAsCookie(), authenticationData.getCsrfToken(),
                String.valueOf(objectToDelete.getId()));
    }

    @Override
    public void removeFromCachedData(AccountState accountState, Secret objectToDelete) {
        Map<Long, Secret> secretsMapFromDelegate = accountState.getSecrets();
        // With no cached map there is nothing to remove, so the step is skipped rather than
        // creating an empty map; a missing id is also a no-op.
        if (secretsMapFromDelegate != null) {
            secretsMapFromDelegate.remove(objectToDelete.getId());
        }
    }

}
