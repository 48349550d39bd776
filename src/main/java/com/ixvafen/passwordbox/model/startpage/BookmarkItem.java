/*
 * Represents a start-page entry that is either a plain bookmark with a title and URL, or a
 * reference to an asset by id. isBookmark decides which kind it is. The search and title methods
 * then read either the stored title and URL or the name from the attached AssetWrapper, which must
 * be set for asset entries. Items are ordered by sortOrder through compareTo.
 */
package com.ixvafen.passwordbox.model.startpage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SecuredItem;

import java.util.Date;

public class BookmarkItem extends SecuredItem implements Comparable {
    /**
     * A sort order of Long.MAX_VALUE makes it compare after, or equal to, any other item, so it
     * sorts to the end.
     */
    public static final BookmarkItem DUMMY_BOOKMARK_ADD = new BookmarkItem(Long.valueOf(Long.MAX_VALUE));
    @Expose
    private String assetId;
    /**
     * Being transient, it is left out of serialization and is null after an item is rebuilt, so
     * callers attach it with setAssetWrapper.
     */
    private transient AssetWrapper assetWrapper;
    @Expose
    private Long sortOrder;
    @Expose
    private String title;
    @Expose
    private String url;

    /**
     * Every constructor sets the last update time to now, and url and title start as empty strings
     * unless they are given.
     */
    public BookmarkItem() {
        setUrl("");
        setTitle("");
        setSortOrder(Long.valueOf(0));
        setLastUpdateDate(new Date());
    }

    public BookmarkItem(Long sortOrder) {
        setUrl("");
        setTitle("");
        setSortOrder(sortOrder);
        setLastUpdateDate(new Date());
    }

    public BookmarkItem(String title, String url) {
        setUrl(url);
        setTitle(title);
        setSortOrder(Long.valueOf(0));
        setLastUpdateDate(new Date());
    }

    /**
     * A missing or empty id or a negative id means a plain bookmark. Any other id refers to an asset, which
     * needs assetWrapper set before its name is read.
     */
    public boolean isBookmark() {
        // A non-empty id must parse as a long, because Long.valueOf is applied to it.
        return TextUtils.isEmpty(getAssetId()) || Long.valueOf(this.assetId).longValue() < 0;
    }

    protected String[] searchableContent(Context context) {
        // Asset entries add no searchable text.
        return isBookmark() ? new String[]{getTitle(), getUrl()} : new String[0];
    }

    public int getSearchIcon(Context context) {
        return R.drawable.ic_url_green;
    }

    public String getSearchTitle() {
        return isBookmark() ? getTitle() : getAssetWrapper().asset.name;
    }

    public String getSearchSubtitle(Context context) {
        return context.getString(R.string.start_page_fragment_add_dialog_bookmark_hint);
    }

    public int compareTo(Object another) {
        // Returns -1 when the other object is not a BookmarkItem; otherwise it returns the sign of
        // the sortOrder difference, so 5 against 3 gives 1, 3 against 3 gives 0, and 2 against 3
        // gives -1.
        int compare = -1;
        if (another instanceof BookmarkItem) {
            BookmarkItem bme = (BookmarkItem) another;
            if (getSortOrder().longValue() >= bme.getSortOrder().longValue()) {
                compare = getSortOrder().longValue() > bme.getSortOrder().longValue() ? 1 : 0;
            }
        }
        return compare;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getAssetId() {
        return this.assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getUniqueTitle() {
        return isBookmark() ? this.title : this.assetWrapper.asset.name;
    }

    public AssetWrapper getAssetWrapper() {
        return this.assetWrapper;
    }

    public void setAssetWrapper(AssetWrapper assetWrapper) {
        this.assetWrapper = assetWrapper;
    }
}
