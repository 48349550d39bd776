/*
 * Supplies the secret-specific parts of the generic read flow. It reads the cached secrets map,
 * fetches the full list from the server with the session cookie, and turns that list into an
 * id-keyed map that replaces the cache.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Secret;
import com.ixvafen.api.v0.modules.crud.GetDataDelegate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

class GetSecretsDelegate extends GetDataDelegate<List<Secret>, Map<Long, Secret>> {

    final SecretsManagerModule module;

    GetSecretsDelegate(SecretsManagerModule module) {
        this.module = module;
    }

    @Override
    public Map<Long, Secret> getCachedData(AccountState accountState) {
        return accountState.getSecrets();
    }

    @Override
    public Observable<List<Secret>> fetchRemoteData(PBWebService service, AccountState accountState,
                                                    AuthenticationData authenticationData) {
        // Only the session cookie is sent here; unlike the write calls, no CSRF token is passed.
        return service.getSecrets(authenticationData.getSessionTokenAsCookie());
    }

    @Override
    public Map<Long, Secret> replaceCachedDataWith(AccountState accountState, List<Secret> secrets) {
        // The map keeps the server's list order, and secrets sharing an id collapse into one
        // entry. For example, ids 1, 2, 1 give two entries, and id 1 keeps the later value.
        final Map<Long, Secret> delegateSecretsMap = new LinkedHashMap<>(secrets.size());

        for (Secret secret : secrets) {
            delegateSecretsMap.put(secret.getId(), secret);
        }
        // The whole map is swapped in, so secrets cached locally but absent from the response are
        // dropped.
        accountState.setSecrets(delegateSecretsMap);
        return delegateSecretsMap;
    }

}
