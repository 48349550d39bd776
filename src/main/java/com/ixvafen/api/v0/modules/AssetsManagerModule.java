/*
 * Wraps the asset create, read, update and delete calls to the web service in delegates handed to
 * the base module's createData, getData, updateData and deleteData. Each delegate pairs a remote
 * call with a step that brings the asset cache in the current AccountState in line with the
 * result. That cache is a map keyed by asset id. It is created as a LinkedHashMap on first write
 * when absent, so it keeps insertion order. Create, get and update are observed on the main-thread
 * scheduler, while the delete observable is returned without that observeOn.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.modules.crud.CreateDataDelegate;
import com.ixvafen.api.v0.modules.crud.DeleteDataDelegate;
import com.ixvafen.api.v0.modules.crud.GetDataDelegate;
import com.ixvafen.api.v0.modules.crud.UpdateDataDelegate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

import rx.Observable;

public class AssetsManagerModule extends AbstractManagerModule {

    public AssetsManagerModule(final PBManager pbManager) {
        super(pbManager);
    }

    /**
     * The remote create sends the session cookie and CSRF token with the entity, and
     * appendToCachedData stores the asset it is given under that asset's id.
     */
    public Observable<Asset> createAsset(final Asset asset) {
        return super.createData(new CreateDataDelegate<Asset>(asset) {

            @Override
            public Observable<Asset> createRemoteData(PBWebService service, AuthenticationData authenticationData, Asset entity) {
                return service.createAsset(authenticationData.getSessionTokenAsCookie(), authenticationData.getCsrfToken(), entity);
            }

            @Override
            public void appendToCachedData(AccountState currentAccountState, Asset localData) {
                Map<Long, Asset> assets = currentAccountState.getAssets();
                // The map is null until something has been cached, so it is created and attached
                // to the state here before the put; a put for an id already present replaces that
                // entry.
                if (assets == null) {
                    assets = new LinkedHashMap<Long, Asset>();
                    currentAccountState.setAssets(assets);
                }

                assets.put(localData.getId(), localData);
            }
        }).observeOn(mainThreadScheduler());
    }

    /**
     * The id goes to the service as a string, while the cache is keyed by Long, so every lookup
     * converts it first.
     */
    public Observable<Asset> getAssetWithID(final Integer assetID, boolean forceRefresh) {
        return super.getData(new GetDataDelegate<Asset, Asset>() {

            @Override
            public Observable<Asset> fetchRemoteData(PBWebService service, AccountState currentAccountState, AuthenticationData authenticationData) {
                return service.getAssetWithID(authenticationData.getSessionTokenAsCookie(), String.valueOf(assetID));
            }

            @Override
            public Asset getCachedData(AccountState currentAccountState) {
                Map<Long, Asset> assets = currentAccountState.getAssets();
                if (assets != null) {
                    // longValue() matters here, because a Map<Long, Asset> looked up with an
                    // Integer key never matches and would always return null.
                    return assets.get(assetID.longValue());
                } else {
                    return null;
                }
            }

            // Only the fetched asset's entry is written or overwritten; other cached assets stay,
            // and the same asset is returned as the result.
            @Override
            public Asset replaceCachedDataWith(AccountState currentAccountState, Asset localData) {
                Map<Long, Asset> assets = currentAccountState.getAssets();
                if (assets == null) {
                    assets = new LinkedHashMap<Long, Asset>();
                    currentAccountState.setAssets(assets);
                }

                assets.put(localData.getId(), localData);
                return localData;
            }
        }, forceRefresh).observeOn(mainThreadScheduler());
    }

    /**
     * getCachedData hands back the stored map as it is, which is null if no asset has been cached
     * yet.
     */
    public Observable<Map<Long, Asset>> getAssets(boolean forceRefresh) {
        return super.getData(new GetDataDelegate<List<Asset>, Map<Long, Asset>>() {

            @Override
            public Observable<List<Asset>> fetchRemoteData(PBWebService service, AccountState currentAccountState, AuthenticationData authenticationData) {
                return service.getAssets(authenticationData.getSessionTokenAsCookie());
            }

            @Override
            public Map<Long, Asset> getCachedData(AccountState currentAccountState) {
                return currentAccountState.getAssets();
            }

            @Override
            public Map<Long, Asset> replaceCachedDataWith(AccountState currentAccountState, List<Asset> localData) {
                // The whole cached map is replaced by one built from the fetched list, so assets
                // cached earlier but missing from the list are dropped; with duplicate ids, for
                // example ids 3, 5, 3, the map holds the later asset for 3 but keeps 3 first in
                // iteration order.
                LinkedHashMap<Long, Asset> assetsMap = new LinkedHashMap<Long, Asset>(localData.size());
                for (Asset asset : localData) {
                    assetsMap.put(asset.getId(), asset);
                }
                currentAccountState.setAssets(assetsMap);

                return assetsMap;
            }
        }, forceRefresh).observeOn(mainThreadScheduler());
    }

    /**
     * The id is sent both as a path string and inside the body, and after the remote update the
     * cached entry for that id is overwritten.
     */
    public Observable<Asset> updateAsset(final Asset updatedAsset) {
        return super.updateData(new UpdateDataDelegate<Asset>(updatedAsset) {

            @Override
            public Observable<Asset> updateRemoteData(PBWebService service, AuthenticationData authenticationData, Asset localData) {
                return service.updateAssetWithID(authenticationData.getSessionTokenAsCookie(),
                        authenticationData.getCsrfToken(), String.valueOf(localData.getId()), localData);
            }

            @Override
            public void updateCachedData(AccountState currentAccountState, Asset localData) {
                Map<Long, Asset> assets = currentAccountState.getAssets();
                if (assets == null) {
                    assets = new LinkedHashMap<Long, Asset>();
                    currentAccountState.setAssets(assets);
                }
                assets.put(localData.getId(), localData);
            }
        }).observeOn(mainThreadScheduler());
    }

    /**
     * Removing the asset from the cache needs only its id.
     */
    public Observable<Void> deleteAsset(final Asset deletedAsset) {
        return super.deleteData(new DeleteDataDelegate<Asset>(deletedAsset) {

            @Override
            public Observable<Response> deleteRemoteData(PBWebService service, AuthenticationData authenticationData, Asset localData) {
                return service.deleteAssetWithID(authenticationData.getSessionTokenAsCookie(),
                        authenticationData.getCsrfToken(), String.valueOf(localData.getId()));
            }

            @Override
            public void removeFromCachedData(AccountState currentAccountState, Asset localData) {
                Map<Long, Asset> assets = currentAccountState.getAssets();
                if (assets != null) {
                    // The map is keyed by Long, and removing an id that is not present leaves the
                    // map unchanged.
                    assets.remove(localData.getId());
                }
            }
        });
    }
}
