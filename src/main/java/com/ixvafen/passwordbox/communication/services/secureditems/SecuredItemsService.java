/*
 * Declares what callers can do with secured items: refresh them, read or search them, look one up
 * by id, create, save or delete them, and query bookmarks. Create, save and delete report through
 * OnOperationListener, and bookmark suggestion inserts report through
 * OnSuggestionInsertedListener, each with a success flag.
 */
package com.ixvafen.passwordbox.communication.services.secureditems;

import android.content.Context;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;

import java.util.List;

public interface SecuredItemsService {
    void refreshItems();

    void refreshAndUpdateItems();

    List<SecuredItem> getWalletItems();

    List<SecuredItem> getItems();

    <T extends SecuredItem> List<T> getItems(Class<T> c);

    List<SecuredItem> search(Context context, String query);

    SecuredItem getItem(long id);

    void deleteItem(SecuredItem item, OnOperationListener callback);

    void createItem(SecuredItem item, OnOperationListener callback);

    void saveItem(SecuredItem item, OnOperationListener callback);

    void createSuggestionBookmarks(List<BookmarkItem> bookmarks, OnSuggestionInsertedListener onSuggestionInsertedListener);

    void unregisterCallbacks();

    void clearItems();

    List<BookmarkItem> getBookmarkItems();

    Long getBookmarkLastPosition();

    BookmarkItem getBookmarkAccount(final AssetWrapper asset);

    interface OnOperationListener {
        void onOperationComplete(SecuredItem item, boolean success);
    }

    interface OnSuggestionInsertedListener {
        void onInsertSuggestionComplete(List<BookmarkItem> items, boolean success);
    }


}
