/*
 * Supplies the secret-specific parts of the generic update flow. These are a call that updates a
 * secret by id with session cookie and CSRF token, and an upsert of the updated secret into the
 * cached secrets map.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Secret;
import com.ixvafen.api.v0.modules.crud.UpdateDataDelegate;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;

class UpdateSecretDelegate extends UpdateDataDelegate<Secret> {

    final SecretsManagerModule module;

    UpdateSecretDelegate(SecretsManagerModule module, Secret updatedData) {
        super(updatedData);
        this.module = module;
    }

    @Override
    public Observable<Secret> updateRemoteData(PBWebService service, AuthenticationData authenticationData, Secret secret) {
        return service.updateSecretWithID(authenticationData.getSessionTokenAsCookie(), authenticationData.getCsrfToken(),
                String.valueOf(secret.getId()), secret);
    }

    @Override
    public void updateCachedData(AccountState accountState, Secret updatedData) {
        Map<Long, Secret> secretsMapFromDelegate = accountState.getSecrets();
        // As in the create path, a missing cache gets a new insertion-ordered map so that the
        // update is kept.
        if (secretsMapFromDelegate == null) {
            secretsMapFromDelegate = new LinkedHashMap<Long, Secret>();
            accountState.setSecrets(secretsMapFromDelegate);
        }
        // An existing entry keeps its position in the map and takes the new value, while an
        // unknown id is added at the end.
        secretsMapFromDelegate.put(updatedData.getId(), updatedData);
    }

}
