/*
 * Keeps the browser tab list in memory and mirrors it as JSON under one SharedPreferences key.
 * Each change rewrites the whole list through storeBrowserTabs. Removing a tab or replacing its
 * snapshot deletes the old snapshot file, so files and stored paths stay paired.
 */
package com.ixvafen.passwordbox.data;

import android.content.SharedPreferences;

import com.ixvafen.passwordbox.model.BrowserTab;
import com.ixvafen.passwordbox.tools.SharedPreferencesAdapter;
import com.ixvafen.passwordbox.tools.WebViewSnapshotHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BrowserTabStore {
    private static final String PREF_BROWSER_TABS = "browserTabs";
    /**
     * Gson needs the full generic type so that elements come back as BrowserTab objects rather
     * than maps.
     */
    private static final Type TYPE_BROWSER_TAB_LIST = new BrowserTabStore$BrowserTabListType().getType();

    private final SharedPreferencesAdapter sharedPreferencesAdapter;
    private List<BrowserTab> browserTabList;

    @Inject
    public BrowserTabStore(SharedPreferences preferences) {
        sharedPreferencesAdapter = new SharedPreferencesAdapter(preferences);
        String json = sharedPreferencesAdapter.preferences.getString(PREF_BROWSER_TABS, null);
        // A missing key, or JSON that parses to null, leaves the list null; the block below then
        // starts an empty list and writes it.
        browserTabList = (List<BrowserTab>) (json != null ? sharedPreferencesAdapter.gson.fromJson(json, TYPE_BROWSER_TAB_LIST) : null);

        if (browserTabList == null) {
            browserTabList = new ArrayList<BrowserTab>();
            storeBrowserTabs();
        }
    }

    /**
     * Returns a copy, so callers cannot add to or reorder the stored list, but the elements are
     * the stored objects.
     */
    public List<BrowserTab> getBrowserTabList() {
        return new ArrayList<BrowserTab>(browserTabList);
    }

    private void storeBrowserTabs() {
        String json = sharedPreferencesAdapter.gson.toJson(browserTabList, TYPE_BROWSER_TAB_LIST);
        SharedPreferences.Editor editor = sharedPreferencesAdapter.preferences.edit();
        editor.putString(PREF_BROWSER_TABS, json);
        // apply changes the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public void addTab(BrowserTab browserTab) {
        browserTabList.add(browserTab);
        storeBrowserTabs();
    }

    /**
     * Replaces the tab with the same id, carrying over a null snapshot path or title from the old
     * tab. Example: old path a.png and new null keeps a.png and deletes nothing, while new b.png
     * deletes a.png. An unknown id changes nothing.
     */
    public void updateTab(BrowserTab newBrowserTab) {
        int index = 0;
        for (BrowserTab currentBrowserTab : browserTabList) {
            if (currentBrowserTab.getId() == newBrowserTab.getId()) {
                if(newBrowserTab.getSnapshotPath() == null) {
                    newBrowserTab.setSnapshotPath(currentBrowserTab.getSnapshotPath());
                }

                if(newBrowserTab.getTitle() == null) {
                    newBrowserTab.setTitle(currentBrowserTab.getTitle());
                }

                // Cleanup
                if(currentBrowserTab.getSnapshotPath() != null && !currentBrowserTab.getSnapshotPath().equals(newBrowserTab.getSnapshotPath())) {
                    WebViewSnapshotHelper.deleteFile(currentBrowserTab.getSnapshotPath());
                }

                // Update
                browserTabList.set(index, newBrowserTab);
                storeBrowserTabs();
                break;
            }

            index++;
        }
    }

    public void removeTabById(int id) {
        // The iterator's own remove avoids ConcurrentModificationException; only the first tab
        // with this id is removed.
        for (Iterator<BrowserTab> iterator = browserTabList.iterator(); iterator.hasNext(); ) {
            BrowserTab browserTab = iterator.next();
            if (browserTab.getId() == id) {
                iterator.remove();
                storeBrowserTabs();

                WebViewSnapshotHelper.deleteFile(browserTab.getSnapshotPath());
                break;
            }
        }
    }

    public void clearAllTabs() {
        // Files are deleted before the clear, while their paths are still reachable.
        for(BrowserTab browserTab : browserTabList) {
            WebViewSnapshotHelper.deleteFile(browserTab.getSnapshotPath());
        }

        browserTabList.clear();
        storeBrowserTabs();
    }

    /**
     * Returns the stored object itself, or null; changes made to it are persisted only by the next
     * write.
     */
    public BrowserTab findTabById(int id) {
        for(BrowserTab browserTab : browserTabList) {
            if(browserTab.getId() == id) {
                return  browserTab;
            }
        }

        return null;
    }
}
