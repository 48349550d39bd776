/*
 * Supplies the secret-specific parts of the generic create flow. These are the remote create call,
 * authenticated with the session cookie and CSRF token, and the step that adds the created secret
 * to the cached secrets map.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Secret;
import com.ixvafen.api.v0.modules.crud.CreateDataDelegate;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;

class CreateSecretDelegate extends CreateDataDelegate<Secret> {

    final SecretsManagerModule module;

    CreateSecretDelegate(SecretsManagerModule module, Secret secret) {
        super(secret);
        this.module = module;
    }

    @Override
    public Observable<Secret> createRemoteData(PBWebService service, AuthenticationData authenticationData, Secret secret) {
        return service.createSecret(authenticationData.getSessionTokenAsCookie(), authenticationData.getCsrfToken(), secret);
    }

    @Override
    public void appendToCachedData(AccountState accountState, Secret secret) {
        Map<Long, Secret> secretsMapFromDelegate = accountState.getSecrets();
        // If no secrets have been cached yet, a new insertion-ordered map is installed on the
        // account state first, so the created secret is kept.
        if (secretsMapFromDelegate == null) {
            secretsMapFromDelegate = new LinkedHashMap<>();
            accountState.setSecrets(secretsMapFromDelegate);
        }
        // Entries are keyed by id, so an existing entry with the same id is replaced.
        secretsMapFromDelegate.put(secret.getId(), secret);
    }

}
