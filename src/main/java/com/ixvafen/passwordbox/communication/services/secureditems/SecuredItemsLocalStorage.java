/*
 * Keeps the in-memory list of secured items and announces changes on the Otto bus. loadFromJson
 * replaces the whole list from a JSON array, while create, save, delete and clear edit it in
 * place; each change that goes through posts a SecuredItemsUpdatedEvent via ThreadUtil.post2.
 * Every public method except the String overload of loadFromJson is synchronized on the instance,
 * so access to the shared list doesn't interleave. The query methods return new lists rather than
 * the stored one.
 */
package com.ixvafen.passwordbox.communication.services.secureditems;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixvafen.passwordbox.event.SecuredItemsUpdatedEvent;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SecuredItemsLocalStorage {
    private static final String TAG = SecuredItemsLocalStorage.class.getSimpleName();
    private final List<SecuredItem> securedItems = new ArrayList<>();

    final Bus bus;

    @Inject
    public SecuredItemsLocalStorage(Bus bus) {
        this.bus = bus;
    }

    public boolean loadFromJson(final String json) {
        // Parsing runs before the lock is taken. Malformed JSON, or a top level that is not an
        // array, throws from Gson here rather than returning false.
        return loadFromJson(new JsonParser().parse(json).getAsJsonArray());
    }

    public synchronized boolean loadFromJson(final JsonArray jsonArray) {
        // Parses into a new list, so a failed load leaves the stored items as they were.
        final List<SecuredItem> loaded = new ArrayList<>();
        // A null array still succeeds: the stored items are cleared and the event is sent.
        if (jsonArray != null) {
            for (final JsonElement jsonElement : jsonArray) {
                try {
                    final SecuredItem item = SecuredItem.fromJson(jsonElement);
                    // A null from fromJson skips that element instead of failing the load.
                    if (item != null) {
                        loaded.add(item);
                    }
                } catch (Exception e) {
                    // Stops at the first failing item; nothing is replaced and no event is sent
                    PBLog.logException(e);
                    return false;
                }
            }
        }

        securedItems.clear();
        securedItems.addAll(loaded);
        notifyItemsUpdated();
        return true;
    }

    private void notifyItemsUpdated() {
        ThreadUtil.post2(new Runnable() {
            @Override
            public void run() {
                // The event carries no data, so listeners must query the storage again to see what
                // changed.
                bus.post(new SecuredItemsUpdatedEvent());
            }
        });
    }


    /**
     * A read-only copy, taken under the lock: later loads, adds and removes don't show through it.
     */
    public synchronized List<SecuredItem> getItems() {
        return Collections.unmodifiableList(new ArrayList<>(this.securedItems));
    }

    public synchronized List<SecuredItem> search(Context context, String query) {
        List<SecuredItem> result = new ArrayList<>();
        for(SecuredItem item : securedItems) {
            if(item.matches(context, query)) {
                result.add(item);
            }
        }
        return result;
    }

    public synchronized List<SecuredItem> getWalletItems() {
        List<SecuredItem> result = new ArrayList<>();
        for(SecuredItem item : securedItems) {
            // Wallet items are everything that is neither a safe note nor a bookmark, so any other
            // SecuredItem subtype lands here.
            if(!(item instanceof SafeNoteItem) && !(item instanceof BookmarkItem)) {
                result.add(item);
            }
        }
        return result;
    }

    public synchronized List<BookmarkItem> getBookmarkItems() {
        List<BookmarkItem> result = new LinkedList<>();
        for(SecuredItem item : securedItems) {
            if(item instanceof BookmarkItem) {
                result.add((BookmarkItem) item);
            }
        }

        // Titles are compared after toLowerCase, so "apple" comes before "Banana", although plain
        // compareTo would put "Banana" first because 'B' is below 'a'. A null title throws here.
        Collections.sort(result, new Comparator<BookmarkItem>() {
            @Override
            public int compare(BookmarkItem lhs, BookmarkItem rhs) {
                return lhs.getTitle().toLowerCase().compareTo(rhs.getTitle().toLowerCase());
            }
        });

        return result;
    }

    public synchronized <T extends SecuredItem> List<T> getItems(Class<T> c) {
        List<T> result = new ArrayList<>();
        for(SecuredItem item : securedItems) {
            // isInstance also matches subclasses, so passing SecuredItem.class returns every item.
            // The cast cannot fail after this check.
            if(c.isInstance(item)) {
                result.add((T) item);
            }
        }
        return result;
    }

    public synchronized void clearItems() {
        this.securedItems.clear();
        notifyItemsUpdated();
    }

    public synchronized void deleteItem(SecuredItem item) {
        // Matches by equals, else by id: a load replaces the stored objects, so the caller may hold
        // an older copy. If nothing matches, the list stays as it was but the event is still sent.
        if (!this.securedItems.remove(item)) this.securedItems.remove(getItem(item.getId()));
        notifyItemsUpdated();
    }

    public synchronized void createItem(SecuredItem item) {
        // No id check: adding an id that is already stored leaves two entries, and getItem then
        // finds the earlier one.
        this.securedItems.add(item);
        notifyItemsUpdated();
    }

    public synchronized void createBookmarks(List<BookmarkItem> items) {
        for(SecuredItem item : items) {
            this.securedItems.add(item);
        }
        notifyItemsUpdated();
    }

    public synchronized void saveItem(SecuredItem item) {
        // Puts the new object at the old one's position. If no item has this id, indexOf receives
        // null and returns -1, so set throws, the list stays unchanged and no event is sent.
        int index = this.securedItems.indexOf(getItem(item.getId()));

        this.securedItems.set(index, item);
        notifyItemsUpdated();
    }

    public synchronized SecuredItem getItem(long id) {
        for(SecuredItem item : this.securedItems) {
            // A linear scan that returns the first match, or null when no item has the id.
            if(item.getId() == id) {
                return item;
            }
        }
        return null;
    }
}
