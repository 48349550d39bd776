/*
 * Holds in-memory state shared across the app: the user's assets with their grouping by domain,
 * suggestion websites, sharing requests and the cached content script. updateAsset and removeAsset
 * keep the flat asset list and the domain groups consistent: a stored asset with the same id is
 * removed from both before anything is added. Those methods and the asset getters synchronize on
 * the instance. loadContentScript starts a DownloadContentScriptTask that fills contentScriptAll
 * and clears asyncTask when it finishes. clearContentScript drops the cache and cancels a running
 * task.
 */
package com.ixvafen.passwordbox.communication;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.data.SuggestionDatabase;
import com.ixvafen.passwordbox.model.SharingRequest;
import com.ixvafen.passwordbox.model.Website;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PBCommunication {

    private static final String TAG = PBCommunication.class.getSimpleName();
    /**
     * The insertion order of this LinkedHashMap sets the order of the visible suggestions built in
     * setVisibleSuggestionWebsites.
     */
    public static final Map<String, String> SUGGESTIONS = new LinkedHashMap<>();

    static {
        SUGGESTIONS.put("Facebook", "https://m.facebook.com/?refsrc=http://www.facebook.com/&_rdr");
        SUGGESTIONS.put("Gmail", "https://accounts.google.com/ServiceLogin?service=mail");
        SUGGESTIONS.put("Mint", "https://wwws.mint.com/login.event");
        SUGGESTIONS.put("eBay", "https://signin.mobileweb.ebay.com/login");
        SUGGESTIONS.put("Paypal", "https://www.paypal.com/home");
        SUGGESTIONS.put("Groupon", "https://touch2.groupon.com/login");
        SUGGESTIONS.put("Bestbuy", "https://ssl.m.bestbuy.com/m/e/registration/signin.jsp?loadOptimizedCSS=true");
        SUGGESTIONS.put("NetFlix", "https://signup.netflix.com/login");
        SUGGESTIONS.put("Vimeo", "http://vimeo.com/m/log_in");
        SUGGESTIONS.put("Twitter", "https://mobile.twitter.com/session/new");
        SUGGESTIONS.put("Pinterest", "https://m.pinterest.com/login/?next=%2F");
        SUGGESTIONS.put("Dropbox", "https://www.dropbox.com/m/login?cont=https%3A//www.dropbox.com/m");
        SUGGESTIONS.put("Evernote", "https://www.evernote.com/Login.action?targetUrl=%2FHome.action");
        SUGGESTIONS.put("Yahoo Mail", "https://login.yahoo.com/m");
        SUGGESTIONS.put("Chase", "https://chaseonline.chase.com/");
        SUGGESTIONS.put("LinkedIn", "https://www.linkedin.com/uas/login-submit");
    }

    // Injects.
    @Inject
    Bus eventBus;
    @Inject
    LocalStorageManager localStorageManager;

    private List<AssetWrapper> assets = new LinkedList<>();
    private List<AssetGroup> assetGroups = new LinkedList<>();
    private final List<Website> suggestionWebsites = new Vector<>();
    private List<Website> visibleSuggestionWebsites = new Vector<>();
    /**
     * null means the script has not been loaded; an empty string means a load attempt failed.
     */
    public String contentScriptAll;
    /**
     * Holds the running download so that clearContentScript can cancel it; the task sets this back
     * to null when it completes.
     */
    AsyncTask<Void,Void,Boolean> asyncTask;

    private List<SharingRequest> sharingRequestList = new ArrayList<>();

    @Inject
    PBCommunication() {
    }

    public synchronized void clearAssets() {
        assets.clear();
        assetGroups.clear();
    }

    /**
     * Reads matching rows from the suggestion database and drops repeats, keeping the first row
     * seen for each case-insensitive domain and name pair. It touches no shared fields, so it
     * takes no lock.
     */
    public List<Website> filterWebsites(Context context, String filter) {

        SuggestionDatabase suggestionDatabase = SuggestionDatabase.getInstance(context);
        Cursor websitesCursor = suggestionDatabase.querySuggestion(filter);
        List<Website> queriedWebsites = new ArrayList<>();
        List<String> urls = new ArrayList<>();

        while (websitesCursor.moveToNext()) {
            String websiteName = websitesCursor.getString(websitesCursor.getColumnIndex("name"));
            String websiteDomain = websitesCursor.getString(websitesCursor.getColumnIndex("domain"));
            String websiteImageUrl = websitesCursor.getString(websitesCursor.getColumnIndex("image_url"));
            String websiteLoginUrl = websitesCursor.getString(websitesCursor.getColumnIndex("login_url"));
            websitesCursor.getInt(websitesCursor.getColumnIndex("type"));
            // Dedup key: for example, rows ("Gmail", "Google.com") and ("gmail", "google.com")
            // both give "google.com gmail", so only the first is kept.
            String addressUrl = websiteDomain.toLowerCase() + " " + websiteName.toLowerCase();
            websiteLoginUrl = UrlHelper.addHttpPrefix(websiteLoginUrl);
            if (!urls.contains(addressUrl)) {
                queriedWebsites.add(new Website(websiteName, websiteDomain, websiteImageUrl,websiteLoginUrl));
                urls.add(addressUrl);
            }
        }
        websitesCursor.close();
        return queriedWebsites;
    }

    /**
     * Replaces by asset id. The old wrapper is also taken out of its group, so an asset whose
     * domain changed moves to the matching group. New entries are appended; getAssets sorts before
     * returning.
     */
    public synchronized void updateAsset(AssetWrapper wrapper) {
        AssetWrapper old = findAssetById(wrapper.getAssetId());
        if (old != null) {
            assets.remove(old);
            removeAssetFromAssetGroup(old);
        }
        assets.add(wrapper);
        addAssetToAssetGroup(wrapper);
    }

    /**
     * Linear scan that returns the first wrapper with the id, or null.
     */
    private AssetWrapper findAssetById(long id) {
        for (AssetWrapper a : assets) {
            if (a.getAssetId() == id) return a;
        }
        return null;
    }

    /**
     * Domains are compared case-insensitively; a null or empty domain matches no group.
     */
    private AssetGroup findAssetGroupByOriginalDomain(String originalDomain) {
        if (!TextUtils.isEmpty(originalDomain)) {
            for (AssetGroup ag : assetGroups) {
                if (originalDomain.toLowerCase().equals(ag.domain.toLowerCase())) return ag;
            }
        }
        return null;
    }

    private void removeAssetFromAssetGroup(AssetWrapper a) {
        // Assets without a domain never belong to a group, so there is nothing to remove.
        if (a.getDomain() != null) {
            AssetGroup ag = findAssetGroupByOriginalDomain(a.getDomain());
            if (ag != null) {
                if (ag.wrappers.contains(a)) ag.wrappers.remove(a);
                // An emptied group is dropped, so the group count reflects only groups that still
                // hold assets.
                if (ag.wrappers == null || ag.wrappers.isEmpty()) assetGroups.remove(ag);
            }
        }
    }

    private void addAssetToAssetGroup(AssetWrapper a) {
        if (a.getDomain() != null) {
            AssetGroup ag = findAssetGroupByOriginalDomain(a.getDomain());
            // When no group has this domain, a new group is created for the asset.
            if (ag != null) ag.add(a);
            else {
                ag = new AssetGroup();
                ag.add(a);
                assetGroups.add(ag);
            }
        }
    }

    /**
     * The match is by id, not identity, so passing a different wrapper with the same id removes
     * the stored one. An unknown id only logs a warning.
     */
    public synchronized void removeAsset(AssetWrapper wrapper) {
        AssetWrapper old = findAssetById(wrapper.getAssetId());
        if (old != null) {
            assets.remove(old);
            removeAssetFromAssetGroup(old);
        } else {
            String message = "Asset about to be removed not located in asset list; id =" + wrapper.getAssetId() + ", name=" + wrapper.asset.name;
            PBLog.warn();
        }
    }


    /**
     * This will return the total number of (active) assets present for the user
     *
     * @return number of active assets
     */
    public int getTotalAssetCount() {
        // Counts every stored asset, including disabled ones. Unlike the other counters, it does
        // not synchronize.
        return assets.size();
    }

    /**
     * This will return the number of personal (active) assets present for the user
     *
     * @return number of active assets
     */
    public synchronized int getPersonalAssetsCount() {
        int count = 0;
        // Only assets whose enabled flag is set are counted.
        for (AssetWrapper a : assets) if (a.enabled) count++;
        return count;
    }


    public void loadContentScript(Context context) {
        // A second call starts another task and overwrites the handle without cancelling the
        // first.
        asyncTask = new DownloadContentScriptTask(this, context).execute();
    }

    public String getBackgroundScriptAll(Context context) {
        final String filename = "background.html";
        // Failure yields an empty string rather than null, because loadLocalScript falls back to
        // an empty string.
        return loadLocalScript(context, filename).toString();
    }

    public List<SharingRequest> getSharingRequestList() {
        return sharingRequestList;
    }

    public void setSharingRequestList(List<SharingRequest> list) {
        sharingRequestList = list;
    }

    public synchronized List<AssetGroup> getPersonalGroupedAssets() {
        // Sorting rearranges the shared list itself, while callers receive a copy they can change
        // freely.
        Collections.sort(assetGroups);
        return new ArrayList<>(assetGroups);
    }

    public synchronized List<AssetWrapper> getAssets() {
        Collections.sort(assets);
        return new ArrayList<>(assets);
    }

    public synchronized int getPersonalGroupedAssetCount() {
        // Returns 0 when the group list is null.
        return assetGroups == null ? 0 : assetGroups.size();
    }

    /**
     * Checks if an asset should be saved as duplicated
     */
    public boolean isAssetDuplicated(AssetWrapper assetWrapper) {
        // Verify that it's a new asset.
        if (assetWrapper.getAssetId() <= 0) {
            // Only new assets (id 0 or below) are checked. getAssets returns a sorted copy taken
            // under the lock, so the loop does not walk the live list. Login and domain must match
            // exactly, including case.
            for (final AssetWrapper asset : getAssets()) {
                if (asset.asset.login.equals(assetWrapper.asset.login)
                        && asset.asset.domain.equals(assetWrapper.asset.domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearContentScript() {
        // Nulling the cache makes the next download task read the asset again. cancel(true) lets a
        // running task be interrupted.
        contentScriptAll = null;
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }

    /**
     * Gets the loaded content script
     */
    public String getContentScriptAll() {
        return contentScriptAll;
    }

    public List<Website> getSuggestionWebsites() {
        return new ArrayList<>(suggestionWebsites);
    }

    public List<Website> getVisibleSuggestionWebsites() {
        // Always returns a fresh list, empty when the field is null.
        return (visibleSuggestionWebsites != null ? new ArrayList<>(visibleSuggestionWebsites) : new ArrayList<Website>());
    }

    /**
     * Use to set the suggestions list visible in the grid.
     * Name of the website should match the key in the static SUGGESTIONS.
     * @param _websites map of websites
     */
    public void setVisibleSuggestionWebsites(final Map<String, Website> _websites) {
        // Walking SUGGESTIONS fixes both the order and the allowed names. For example, a map
        // holding Gmail, Facebook and Foo yields [Facebook, Gmail]: Foo is ignored and missing
        // names are skipped.
        visibleSuggestionWebsites = new ArrayList<>();
        for (final Map.Entry<String, String> entry : SUGGESTIONS.entrySet()) {
            final Website site = _websites.get(entry.getKey());
            if (site != null) {
                visibleSuggestionWebsites.add(site);
            }
        }
    }

    /*************************************************************************************
     * Utils
     **************************************************************************************/

    final String loadLocalScript(Context context, String filename) {
        // Returns the asset's text, or an empty string when opening or reading it throws, after
        // logging the error.
        final StringWriter sw = new StringWriter();
        InputStream istream = null;
        String content = "";
        try {
            istream = context.getAssets().open(filename);
            copy(istream, sw);
            content = sw.toString();
        } catch (final IOException e) {
            PBLog.error();
        } finally {
            // The stream is closed even after a read failure; a failure to close is only logged.
            if (istream != null) {
                try {
                    istream.close();
                } catch (final IOException e) {
                    PBLog.error();
                }
            }
        }
        return content;
    }

    private int copy(InputStream input, StringWriter output) throws IOException {
        // Decodes the stream as UTF-8 in 4096-character chunks and appends each chunk to the
        // writer.
        final InputStreamReader in = new InputStreamReader(input, Charset.forName("UTF-8"));
        final char[] buffer = new char[4096];
        long count = 0;
        int n = 0;
        while (-1 != (n = in.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        // Returns -1 when the character count exceeds the int range; loadLocalScript ignores the
        // return value and uses the writer's contents.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

}
