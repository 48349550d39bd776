/*
 * Public entry point for secret operations. Each method wraps a secret delegate in the inherited
 * create, read, update or delete flow and delivers results on the main-thread scheduler.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.models.remote.Secret;

import java.util.Map;

import rx.Observable;

public class SecretsManagerModule extends AbstractManagerModule {

    public SecretsManagerModule(PBManager parentManager) {
        super(parentManager);
    }

    public Observable<Secret> createSecret(Secret secret) {
        return createData(new CreateSecretDelegate(this, secret)).observeOn(mainThreadScheduler());
    }

    public Observable<Map<Long, Secret>> getSecrets(boolean forceUpdate) {
        // Results arrive as a map keyed by secret id, and forceUpdate is passed to the generic
        // read flow unchanged.
        return getData(new GetSecretsDelegate(this), forceUpdate).observeOn(mainThreadScheduler());
    }

    public Observable<Secret> updateSecret(Secret secret) {
        return updateData(new UpdateSecretDelegate(this, secret)).observeOn(mainThreadScheduler());
    }

    public Observable<Void> deleteSecret(Secret secret) {
        return deleteData(new DeleteSecretDelegate(this, secret)).observeOn(mainThreadScheduler());
    }

}
