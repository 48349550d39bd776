/*
 * Fetches the member's blocked items through the base module's getData, caching the list on the
 * current AccountState and observing the result on the main-thread scheduler.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.BlockedItem;
import com.ixvafen.api.v0.modules.crud.GetDataDelegate;

import java.util.List;

import rx.Observable;

public class BlockedItemsManagerModule extends AbstractManagerModule {

    public BlockedItemsManagerModule(final PBManager pbManager) {
        super(pbManager);
    }

    /**
     * forceRefresh is handed to getData unchanged, and getCachedData returns whatever list the
     * state holds, which may be null before any fetch.
     */
    public Observable<List<BlockedItem>> getBlockedItems(boolean forceRefresh) {
        return super.getData(new GetDataDelegate<List<BlockedItem>, List<BlockedItem>>() {

            @Override
            public List<BlockedItem> getCachedData(AccountState currentAccountState) {
                return currentAccountState.getBlockedItems();
            }

            @Override
            public Observable<List<BlockedItem>> fetchRemoteData(PBWebService service, AccountState currentAccountState, AuthenticationData authenticationData) {
                return service.getBlockedItems(authenticationData.getSessionTokenAsCookie());
            }

            @Override
            public List<BlockedItem> replaceCachedDataWith(AccountState currentAccountState, List<BlockedItem> localData) {
                // The fetched list itself, not a copy, becomes the cached list and is also
                // returned, replacing any earlier list entirely.
                currentAccountState.setBlockedItems(localData);
                return localData;
            }
        }, forceRefresh).observeOn(mainThreadScheduler());
    }
}
