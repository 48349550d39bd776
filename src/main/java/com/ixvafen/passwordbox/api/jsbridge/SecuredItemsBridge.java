/*
 * Serves secured items (wallet entries, bookmarks, cards) from the local cache in
 * securedItemsLocalStorage and mirrors every change to a background script through
 * bridge.nativeToBg, which sends a JSON message and later runs a SimpleAbstractCallback with the
 * reply. Writes update the cache before the reply arrives. If the reply's errorCode is not 0,
 * create and delete undo their local change and a MemberValidationEvent is posted. Replies are
 * read through parseJsonResponse and isOk. refreshItems fetches every document again, reloads the
 * cache and posts a DataLoadedEvent on the main thread. Listeners are notified through
 * ThreadUtil.post2, and bookmark reads are filtered against the assets held by pbCommunication.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService.OnOperationListener;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService.OnSuggestionInsertedListener;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.otto.event.DataLoadedEvent;
import com.ixvafen.passwordbox.otto.event.MemberValidationEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SecuredItemsBridge extends BaseBridge implements SecuredItemsService {

    static final String TAG = SecuredItemsBridge.class.getSimpleName();

    @Inject PBCommunication pbCommunication;
    @Inject SecuredItemsLocalStorage securedItemsLocalStorage;
    @Inject Bus eventBus;
    @Inject LocalStorageManager localStorageManager;

    /**
     * eventBus is read here, before the adapter's injectMembers runs, so it must already be set by
     * the time super(context) returns. Registering makes this instance a subscriber on the bus.
     */
    @Inject public SecuredItemsBridge(PasswordBoxApplicationSupport context) {
        super(context);
        eventBus.register(this);
    }

    /**
     * This method and the read methods down to getItem only delegate to the local cache and send
     * no message. They return whatever the last load or local change left there.
     */
    @Override
    public List<SecuredItem> getWalletItems() {
        return securedItemsLocalStorage.getWalletItems();
    }

    @Override
    public List<SecuredItem> getItems() {
        return securedItemsLocalStorage.getItems();
    }

    @Override
    public <T extends SecuredItem> List<T> getItems(Class<T> type) {
        return securedItemsLocalStorage.getItems(type);
    }

    @Override
    public List<SecuredItem> search(Context c, String text) {
        return securedItemsLocalStorage.search(c, text);
    }

    @Override
    public SecuredItem getItem(long id) {
        return securedItemsLocalStorage.getItem(id);
    }

    @Override
    public void deleteItem(final SecuredItem item, final OnOperationListener listener) {
        // The item is removed from the cache before the reply arrives, so readers see the deletion
        // at once. A failed reply puts it back further down.
        securedItemsLocalStorage.deleteItem(item);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", item.getId());
        // The callback is keyed by parentKey and the action name, so the reply to this
        // deleteDocument message reaches it.
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("deleteDocument", map), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "deleteDocument") {
            @Override
            public void executeCallback(String payload) {
                try {
                    // For the payload [{"errorCode":0}] success is true. A malformed payload makes
                    // parseJsonResponse return null, and isOk then returns false, so the item is
                    // restored.
                    JsonObject response = parseJsonResponse(payload);
                    boolean success = isOk(response);
                    if(success) {
                        refreshItems();
                    } else {
                        // The item is restored through the storage directly, not through
                        // createItem, so no new createDocument message is sent.
                        securedItemsLocalStorage.createItem(item);
                        refreshItems();
                        ThreadUtil.post2(new Runnable() {
                            @Override
                            public void run() {
                                eventBus.post(new MemberValidationEvent());

                            }
                        });
                    }
                    // refreshItems only queues a request, so the listener can run before the
                    // reloaded data arrives.
                    handleCallback(listener, item, success);
                } catch(Exception e) {
                    // Exceptions thrown by the storage calls above end up here and are only
                    // logged. The listener is then never called.
                    PBLog.logCallbackError();
                }
            }
        });
    }

    @Override
    public void createItem(final SecuredItem item, final OnOperationListener listener) {
        // The item goes into the cache before the server has assigned it an id. A success reply
        // replaces the id and a failure reply removes the item.
        securedItemsLocalStorage.createItem(item);
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("createDocument", item.toBridgeRepresentation()), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "createDocument") {
            @Override
            public void executeCallback(String payload) {
                try {
                    JsonObject response = parseJsonResponse(payload);
                    boolean success = isOk(response);
                    if(success) {
                        // The server's id comes from output.id. For
                        // {"errorCode":0,"output":{"id":42}} the item gets id 42. If output or id
                        // is missing, the catch below runs, so neither the refresh nor the
                        // listener call happens.
                        long newid = response.get("output").getAsJsonObject().get("id").getAsJsonPrimitive().getAsLong();
                        item.setId(newid);
                    } else {
                        securedItemsLocalStorage.deleteItem(item);
                        ThreadUtil.post2(new Runnable() {
                            @Override
                            public void run() {
                                eventBus.post(new MemberValidationEvent());
                            }
                        });

                    }
                    // The refresh runs on success and on failure, so the cache is reloaded from
                    // the server's list either way.
                    refreshItems();
                    handleCallback(listener, item, success);
                } catch(Exception e) {
                    PBLog.logCallbackError();
                }
            }
        });
    }

    @Override
    public void createSuggestionBookmarks(List<BookmarkItem> listOfBookmarksToCreate, OnSuggestionInsertedListener listener) {
        // Suggestions are inserted only when getBookmarkItems, after its asset filtering, returns
        // nothing. Otherwise the method does nothing and the listener is never called.
        if (getBookmarkItems().isEmpty()) {
            securedItemsLocalStorage.createBookmarks(listOfBookmarksToCreate);
            new InsertSuggestionsCallbackWrapper(this, parentKey, listOfBookmarksToCreate, listener).nativeToBg();
        }
    }

    /**
     * Holds one InsertSuggestionCallback per bookmark and reports to the listener once: either
     * when the first failure arrives or when the last pending callback succeeds. If the bookmark
     * list is empty, no message is sent and the listener is never called.
     */
    static class InsertSuggestionsCallbackWrapper {

        private OnSuggestionInsertedListener listener;
        private List<BookmarkItem> items;
        private List<SimpleAbstractCallback> callbacks;
        /**
         * This flag keeps replies that arrive after the listener has already been notified from
         * notifying it again.
         */
        private boolean completed;
        final SecuredItemsBridge securedItemsBridge;

        public InsertSuggestionsCallbackWrapper(SecuredItemsBridge securedItemsBridge, String parentKey, List<BookmarkItem> listOfBookmarksToCreate, OnSuggestionInsertedListener listener) {
            this.securedItemsBridge = securedItemsBridge;
            this.completed = false;
            this.items = listOfBookmarksToCreate;
            this.callbacks = new ArrayList<>();
            for(BookmarkItem currentItem : items) {
                InsertSuggestionCallback currentCallback = new InsertSuggestionCallback(this, parentKey, currentItem);
                callbacks.add(currentCallback);
            }
            this.listener = listener;
        }

        /**
         * Example with three bookmarks: if the second reply fails, the listener gets false at once
         * and the remaining replies only remove themselves. If all three succeed, the third
         * removal empties the list and the listener gets true. Bookmarks that failed have already
         * been deleted from the cache, and those that succeeded stay.
         */
        final void removeCallback(SimpleAbstractCallback callback, boolean success) {
            callbacks.remove(callback);
            if ((!success || callbacks.isEmpty()) && !completed){
                completed = true;
                securedItemsBridge.refreshItems();
                securedItemsBridge.handleCallback(listener, items, success);
            }
        }

        public void nativeToBg() {
            for(SimpleAbstractCallback currentCallback : callbacks) {
                // The cast holds because the constructor is the only place that adds to callbacks,
                // and it adds only InsertSuggestionCallback objects.
                securedItemsBridge.bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("createDocument", (((InsertSuggestionCallback)currentCallback).item).toBridgeRepresentation()), securedItemsBridge.bridge.getFgSender(), currentCallback);
            }
        }

        /**
         * Handles the reply for one suggested bookmark. It stores the server's id or removes the
         * bookmark from the cache, then reports to the wrapper.
         */
        public static class InsertSuggestionCallback extends SimpleAbstractCallback {

            BookmarkItem item;
            final InsertSuggestionsCallbackWrapper wrapper;

            public InsertSuggestionCallback(InsertSuggestionsCallbackWrapper wrapper, String parentKey, BookmarkItem item) {
                super(parentKey, "createDocument");
                this.wrapper = wrapper;
                this.item = item;
            }

            @Override
            public void executeCallback(String payload) {
                try {
                    JsonObject response = parseJsonResponse(payload);
                    boolean success = isOk(response);
                    if(success) {
                        long newid = response.get("output").getAsJsonObject().get("id").getAsJsonPrimitive().getAsLong();
                        item.setId(newid);
                    } else {
                        // Only this bookmark is removed. Suggestions that were inserted earlier
                        // stay in the cache.
                        wrapper.securedItemsBridge.securedItemsLocalStorage.deleteItem(item);
                    }
                    // If an exception is caught below instead, this callback is never removed. The
                    // wrapper then cannot finish with success and may never notify the listener.
                    wrapper.removeCallback(this, success);
                } catch(Exception e) {
                    PBLog.logCallbackError();
                }
            }
        }

    }

    @Override
    public void saveItem(final SecuredItem item, final OnOperationListener listener) {
        // The edit goes into the cache first. Unlike create and delete, a failed reply does not
        // roll it back: the edited copy stays and only a MemberValidationEvent is posted.
        securedItemsLocalStorage.saveItem(item);
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("updateDocument", item.toBridgeRepresentation()), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "updateDocument") {
            @Override
            public void executeCallback(String payload) {
                // There is no try block here. A malformed payload still reaches the listener with
                // false, because parseJsonResponse returns null and isOk turns that into false.
                JsonObject response = parseJsonResponse(payload);
                boolean success = isOk(response);
                if(success) {
                    refreshItems();
                } else {
                    ThreadUtil.post2(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new MemberValidationEvent());
                        }
                    });
                }
                handleCallback(listener, item, success);
            }

        });
    }

    @Override
    public synchronized List<BookmarkItem> getBookmarkItems() {
        // The copy lets the removal below leave the storage's list untouched. The bookmark objects
        // are shared, though, so setAssetWrapper changes the stored bookmarks as well.
        List<BookmarkItem> finalList = new LinkedList<>(securedItemsLocalStorage.getBookmarkItems());
        List<AssetWrapper> assets = pbCommunication.getAssets();
        // Each asset is compared with every bookmark until a match is found, so the work grows
        // with assets times bookmarks.
        for (AssetWrapper assetWrapper : assets) {
            for (BookmarkItem bookmarkItem : finalList) {
                // A non-empty asset id must be a numeric string here, or Long.valueOf throws.
                // Because of the break, each asset attaches only to the first bookmark with its
                // id.
                if (!TextUtils.isEmpty(bookmarkItem.getAssetId()) && Long.valueOf(bookmarkItem.getAssetId()).longValue() == assetWrapper.getAssetId()) {
                    bookmarkItem.setAssetWrapper(assetWrapper);
                    break;
                }
            }
        }
        //remove bookmark if the assetwrapper is empty
        Iterator<BookmarkItem> iterator = finalList.iterator();
        while (iterator.hasNext()){
            BookmarkItem bookmarkItem = iterator.next();
            // Bookmarks without an asset id are always kept. Example: asset ids "5", "" and "9"
            // with only asset 5 available leaves the first two bookmarks.
            if (!TextUtils.isEmpty(bookmarkItem.getAssetId()) && bookmarkItem.getAssetWrapper() == null) {
                iterator.remove();
            }
        }
        return finalList;
    }

    @Override
    public Long getBookmarkLastPosition() {
        // This reads the unfiltered storage list, so bookmarks dropped by getBookmarkItems still
        // count here.
        List<BookmarkItem>  list =  securedItemsLocalStorage.getBookmarkItems();
        if(null == list || list.size() == 0) {
            return 0L;
        } else {
            // The result is the last element's sort order plus one, so a last sortOrder of 7 gives
            // 8. A null or empty list gives 0 instead.
            return new Long(list.get(list.size() -1).getSortOrder() + 1);
        }
    }

    @Override
    public BookmarkItem getBookmarkAccount(AssetWrapper asset) {
        // Only bookmarks whose asset was matched by getBookmarkItems are searched. The first one
        // with the asset's id is returned, or null if there is none.
        List<BookmarkItem> items = getBookmarkItems();
        BookmarkItem item = null;
        for(BookmarkItem current: items) {
            if (!TextUtils.isEmpty(current.getAssetId()) && Long.valueOf(current.getAssetId()).longValue() == asset.getAssetId()) {
                item = current;
                break;
            }
        }
        return item;
    }

    @Override
    public void clearItems() {
        // Only the local cache is cleared. No message is sent to the background script.
        securedItemsLocalStorage.clearItems();
    }

    @Override
    public void refreshItems() {
        // getAllDocument takes no parameters, so the payload map stays empty.
        Map<String, Object> map = new HashMap<>();
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("getAllDocument", map), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "getAllDocument") {
            @Override
            public void executeCallback(String payload) {
                JsonObject response = parseJsonResponse(payload);
                JsonElement jsonElement = response.get("output");
                // The raw output is handed to localStorageManager before success is checked, so it
                // is saved even for a failed reply.
                localStorageManager.saveDocuments(jsonElement);
                boolean success = isOk(response);

                PBLog.logInfo();

                if(success) {
                    jsonElement = response.get("output");

                    // The output is serialized back to a JSON string for loadFromJson. Its boolean
                    // result picks between the SUCCEEDED and the FAILED event.
                    if(securedItemsLocalStorage.loadFromJson(new Gson().toJson((jsonElement)))) {
                        // The event is posted through the main thread's looper, so subscribers run
                        // there and not on the thread that delivered the reply.
                        runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                eventBus.post(new DataLoadedEvent(DataLoadedEvent.State.SUCCEEDED, DataLoadedEvent.Type.SECURED_ITEM));

                            }
                        });
                    } else {
                        runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                eventBus.post(new DataLoadedEvent(DataLoadedEvent.State.FAILED, DataLoadedEvent.Type.SECURED_ITEM));

                            }
                        });

                    }
                } else {
                    runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new DataLoadedEvent(DataLoadedEvent.State.FAILED, DataLoadedEvent.Type.SECURED_ITEM));

                        }
                    });

                }
            }
        });

    }

    @Override
    public void refreshAndUpdateItems() {
        Map<String, Object> map = new HashMap<>();
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("getAllDocument", map), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "getAllDocument") {
            @Override
            public void executeCallback(String payload) {
                JsonObject response = parseJsonResponse(payload);
                JsonElement jsonElement = response.get("output");
                localStorageManager.saveDocuments(jsonElement);
                boolean success = isOk(response);
                PBLog.logInfo();
                if (success) {
                    jsonElement = response.get("output");

                    // Apart from clearing card verification numbers after a successful load, this
                    // method behaves like refreshItems.
                    if (securedItemsLocalStorage.loadFromJson(new Gson().toJson((jsonElement)))) {
                        PBLog.logDebug();
                        // clear stored card verification numbers and save the cleared cards
                        List<CreditCardItem> cards = securedItemsLocalStorage.getItems(CreditCardItem.class);
                        // Each card that still holds a verification number gets it blanked and is
                        // sent through saveItem with no listener. Each save that succeeds calls
                        // refreshItems, which reloads everything once more but does not repeat
                        // this clearing.
                        for(CreditCardItem card : cards)
                            if (!TextUtils.isEmpty(card.getVerificationNumber())) {
                                card.setVerificationNumber("");
                                saveItem(card, null);
                            }

                        // SUCCEEDED is posted without waiting for the card saves above to be
                        // answered.
                        runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                eventBus.post(new DataLoadedEvent(DataLoadedEvent.State.SUCCEEDED, DataLoadedEvent.Type.SECURED_ITEM));
                            }
                        });
                    } else {
                        runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                eventBus.post(new DataLoadedEvent(DataLoadedEvent.State.FAILED, DataLoadedEvent.Type.SECURED_ITEM));
                            }
                        });
                    }
                } else {
                    runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new DataLoadedEvent(DataLoadedEvent.State.FAILED, DataLoadedEvent.Type.SECURED_ITEM));
                        }
                    });
                }
            }
        });
    }


    /**
     * The payload must be a JSON array whose first element is the reply object. For
     * [{"errorCode":0,"output":{}}] that object is returned. Invalid JSON, a value that is not an
     * array, or an empty array is logged and gives null.
     */
    static JsonObject parseJsonResponse(String payload) {
        JsonObject response = null;
        try {
            JsonArray responseCallback =  new JsonParser().parse(payload).getAsJsonArray();
            response = responseCallback.get(0).getAsJsonObject();
        } catch(Exception e) {
            PBLog.logError();
            PBLog.logException(e);
        }

        return response;
    }

    @Deprecated
    static void runOnMainThread(Context c, Runnable r) {
        Handler mainHandler = new Handler(c.getMainLooper());
        mainHandler.post(r);
    }


    /**
     * Returns true only when errorCode is present and equals 0. A null object, a missing key or a
     * value that is not a number throws inside the try, is logged, and gives false.
     */
    static boolean isOk(JsonObject obj) {
        boolean success = false;
        try {
            success = Integer.valueOf(0).equals(obj.get("errorCode").getAsInt());
        } catch(Exception e) {
            PBLog.logException(e);
        }
        return success;
    }

    /**
     * A null listener is skipped. Otherwise the call is made later through ThreadUtil.post2, not
     * on the thread that delivered the reply.
     */
    private void handleCallback(final OnOperationListener listener, final SecuredItem item, final boolean success) {
        if(null != listener) {
            ThreadUtil.post2(new Runnable() {
                @Override
                public void run() {
                   listener.onOperationComplete(item, success);
                }
            });
        }
    }

    /**
     * This overload has no null check, so callers of createSuggestionBookmarks must pass a
     * listener.
     */
    private void handleCallback(final OnSuggestionInsertedListener listener, final List<BookmarkItem> items, final boolean success) {
        ThreadUtil.post2(new Runnable() {
            @Override
            public void run() {
                listener.onInsertSuggestionComplete(items, success);
            }
        });
    }
}
