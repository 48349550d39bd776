/*
 * Shows a list of assets with a bookmark marker and sticky alphabetical headers, and toggles the
 * bookmark on tap. The constructor seeds assetIds with the ids of start-page items that are
 * neither plain bookmarks nor new, and getView shows the marker for rows whose id is in that set.
 * A tap asks the listener to add or remove, then blocks further taps until applyEdition reports
 * the outcome, which also updates assetIds and redraws the list. Service availability arrives
 * through an event-bus subscription and gates every tap.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.google.gson.reflect.TypeToken;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.proxy.ServiceManager;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.ui.image.IonToolkit;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BookmarkAssetAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
                                                                 StickyListHeadersAdapter {
    /**
     * Reflective Gson type for a Set<String>, the same shape as assetIds.
     */
    public static Type setStringType = new TypeToken<Set<String>>() {
    }.getType();

    private LayoutInflater inflater;
    public Set<String> assetIds;
    /**
     * Set when a tap sends an add or remove request and cleared only by applyEdition; while it is
     * set, further taps are ignored.
     */
    private boolean clickInProgress = false;
    private final Context context;
    /**
     * Receives the add and remove requests from onItemClick; it must be assigned before the first
     * tap, since it is called without a null check.
     */
    public BookmarkAssetAdapter$BookmarkAssetListener listener;
    /**
     * Row data, kept by reference; getCount, getView and the header methods index it directly, so
     * its order sets the row and header order.
     */
    protected final List<AssetWrapper> assets;
    /**
     * Null until the first availability event arrives; onItemClick reads it on every tap.
     */
    private ServiceLevel serviceLevel;

    public BookmarkAssetAdapter(Context c, List<AssetWrapper> assetList, List<BookmarkItem> bookmarks) {
        inflater = LayoutInflater.from(c);
        assets = assetList;
        context = c;

        // Holds asset ids as decimal strings, the same form Long.toString produces in getView and
        // onItemClick; the set drops duplicate ids.
        assetIds = new TreeSet<String>();
        for (BookmarkItem item : bookmarks) {
            // Only items that are neither plain bookmarks nor new count as already marked.
            if (!item.isBookmark() && !item.isNew()) assetIds.add(item.getAssetId());
        }
    }

    @Override
    public int getCount() {
        return assets.size();
    }

    @Override
    public Object getItem(int position) {
        return getAsset(position);
    }

    private AssetWrapper getAsset(int position) {
        return assets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the asset's own id rather than the row position.
        return getAsset(position).getAssetId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AssetWrapper asset = getAsset(position);
        BookmarkAssetAdapter$BookmarkViewHolder holder;

        try {
            // Inflates and caches the child views only for a fresh row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.bookmark_asset_list_item, parent, false);

                holder = new BookmarkAssetAdapter$BookmarkViewHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.logo);
                holder.title = (TextView) convertView.findViewById(R.id.bookmark_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.bookmark_subtitle);
                holder.bookmarkIcon = (ImageView) convertView.findViewById(R.id.bookmark_action);

                convertView.setTag(holder);
            } else {
                holder = (BookmarkAssetAdapter$BookmarkViewHolder) convertView.getTag();
            }
        } catch (Exception ex) {
            // On failure the row is returned as it is, which is null if inflation itself threw.
            PBLog.error();
            return convertView;
        }

        // Populate the data into the template view using the data object
        try {
            String title = asset.asset.name;
            TextUtils.isEmpty(title);
            holder.title.setText(asset.asset.name);
            holder.subtitle.setText(asset.asset.login);

            // The marker shows only when the asset's id, as a decimal string, is in assetIds; e.g.
            // id 42 shows it if "42" is present.
            holder.bookmarkIcon.setVisibility(!assetIds.contains(Long.toString(getAsset(position).getAssetId())) ? View.GONE : View.VISIBLE);
            String domain = asset.getDomain();
            // A label without "http" is not a logo URL: the domain's favicon is loaded instead,
            // the logo is cleared when the domain is empty, and a failed load shows the
            // placeholder.
            if (asset.getLabel().contains("http") == false) {
                if (domain.length() > 0) {
                    if (!IonToolkit.loadFavIcon(holder.logo, domain)) {
                        holder.logo.setImageResource(R.drawable.ic_logo_placeholder);
                    }
                } else {
                    holder.logo.setImageDrawable(null);
                }
            } else {
                // Otherwise the label itself is loaded as an image URL, with the placeholder on
                // failure.
                if (!IonToolkit.loadImage(holder.logo, asset.getLabel())) {
                    holder.logo.setImageResource(R.drawable.ic_logo_placeholder);
                }
            }
        } catch (Exception e) {
            // Errors while filling a row are logged and the partly filled row is still returned.
            PBLog.error();
        }

        return convertView;
    }

    @Override
    public final View getHeaderView(int position, View convertView, ViewGroup parent) {
        BookmarkAssetAdapter$HeaderViewHolder holder;
        if (convertView == null) {
            holder = new BookmarkAssetAdapter$HeaderViewHolder();
            convertView = inflater.inflate(R.layout.bookmark_asset_list_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.list_header_text);
            convertView.setTag(holder);
        } else {
            holder = (BookmarkAssetAdapter$HeaderViewHolder) convertView.getTag();
        }

        //Do some logic to figure out what to show in the header
        if (TextUtils.isEmpty(getAsset(position).asset.name)) {
            // Empty names get a blank header, matching header id 0 from getHeaderId.
            holder.headerText.setText("");
            return convertView;
        }
        // The header shows the name's first character in upper case; "amazon" and "Apple" both
        // show "A".
        CharSequence c = getAsset(position).asset.name.toLowerCase().subSequence(0, 1);
        String firstLetter = "" + c.charAt(0);
        holder.headerText.setText(firstLetter.toUpperCase());

        return convertView;
    }

    @Override
    public final long getHeaderId(int position) {
        // Returns the lower-cased first character as a number so names sharing a first letter
        // share a header; "Apple" gives 'a', which is 97, and an empty name gives 0.
        if (TextUtils.isEmpty(getAsset(position).asset.name)) {
            return 0;
        }
        return getAsset(position).asset.name.toLowerCase().subSequence(0, 1).charAt(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are refused with a toast while the service is unavailable.
        if (!serviceLevel.isAvailable()) {
            Toast.makeText(context, R.string.service_unavailable, Toast.LENGTH_LONG).show();
        } else {
            // Checks and sets the flag under the adapter's lock, the same lock applyEdition takes,
            // so only one request is in flight at a time.
            synchronized (this) {
                if (clickInProgress) return;
                clickInProgress = true;
            }

            // Remove or add the bookmark of this asset depending if it's checked or not
            if (assetIds.contains(Long.toString(getAsset(position).getAssetId()))) {
                listener.onBookmarkRemove(view.getContext(), getAsset(position));
            } else {
                listener.onBookmarkAdd(view.getContext(), getAsset(position));
            }

            BookmarkAssetAdapter$BookmarkViewHolder holder = (BookmarkAssetAdapter$BookmarkViewHolder) view.getTag();
            // Refreshes the icon from assetIds, which changes only in applyEdition, so it shows
            // the new state only if the listener applied the edit before returning.
            holder.bookmarkIcon
                    .setVisibility(!assetIds.contains(Long.toString(getAsset(position).getAssetId())) ? View.GONE : View.VISIBLE);

            notifyDataSetChanged();
        }
    }

    /**
     * Ends the pending tap for every state, CANCELED included, so taps work again; assetId must be
     * the decimal id string. ADDED and REMOVED update assetIds and invalidate the list so every
     * row redraws.
     */
    public final void applyEdition(String assetId, BookmarkAssetAdapter$EditionState state) {
        synchronized (this) {
            clickInProgress = false;

            if (state == BookmarkAssetAdapter$EditionState.ADDED) {
                assetIds.add(assetId);
                notifyDataSetInvalidated();
            } else if (state == BookmarkAssetAdapter$EditionState.REMOVED) {
                assetIds.remove(assetId);
                notifyDataSetInvalidated();
            } else if (state == BookmarkAssetAdapter$EditionState.CANCELED) {
                PBLog.debug();
            }
        }
    }

    @Subscribe
    public void handleServiceAvailabilityChangeEvent(final ServiceManager.ServiceLevelEvent event) {
        // Keeps the latest service level for onItemClick; it is delivered only while the adapter
        // is registered on the event bus.
        serviceLevel = event.serviceLevel;
    }
}
