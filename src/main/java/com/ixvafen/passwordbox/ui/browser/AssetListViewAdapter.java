package com.ixvafen.passwordbox.ui.browser;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.ui.image.IonToolkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a sticky-header asset list. Rows are grouped under the upper-cased first letter of
 * each asset's name, and an optional placeholder row can sit at position 0.
 */
public class AssetListViewAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    protected List<AssetWrapper> assets;

    // Placeholder asset shown as an empty first row
    public static AssetWrapper dummyAsset = new AssetWrapper();
    /**
     * Item id reported for the placeholder row in place of an asset id.
     */
    public static int dummyId = -10;

    private LayoutInflater inflater;

    @Override
    public Object getItem(final int position) {
        return getAsset(position);
    }

    public AssetListViewAdapter(final Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return assets.size();
    }

    public final AssetWrapper getAsset(final int position) {
        return assets.get(position);
    }

    @Override
    public long getItemId(final int position) {
        final AssetWrapper asset = getAsset(position);
        // The placeholder is matched by reference, so only the shared dummyAsset instance maps to
        // dummyId.
        return asset == dummyAsset ? dummyId : getAsset(position).getAssetId();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final AssetWrapper asset = getAsset(position);

        AssetListViewAdapter$ViewHolder holder = null;

        try {

            // The placeholder view is inflated fresh each time and gets no holder here, so holder
            // stays null and the binding step below skips it.
            if (getAsset(position) == dummyAsset) {
                // if there is a dummy asset, create an empty view
                convertView = inflater.inflate(R.layout.item_asset_list_dummy, parent, false);
            } else {

                // An untagged view has no holder to reuse, so it is treated like having nothing to
                // recycle. This includes a placeholder view handed back for a real row.
                if (convertView == null || convertView.getTag() == null) {
                    // inflate custom view if nothing to recycle
                    convertView = this.inflater.inflate(R.layout.item_asset_list, parent, false);
                    // and then create a holder
                    holder = new AssetListViewAdapter$ViewHolder();

                    holder.icon = (ImageView) convertView.findViewById(R.id.asset_icon);
                    holder.title = (TextView) convertView.findViewById(R.id.asset_title);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.asset_subtitle);

                    // and tag it
                    convertView.setTag(holder);
                } else {
                    // recycle elements and holder from current view
                    holder = (AssetListViewAdapter$ViewHolder) convertView.getTag();
                }
            }
        } catch (Exception e) {
            PBLog.logError();
            // If setup fails, the row is returned unbound rather than propagating the error into
            // the list.
            return convertView;
        }

        try {

            // fill in the layout items if the asset isn't the dummy asset
            // and if the holder exists
            if (asset != dummyAsset && holder != null) {
                holder.title.setText(asset.asset.name);
                holder.subtitle.setText(asset.asset.login);
                holder.subtitle.setVisibility(View.VISIBLE);

                String domain = asset.getDomain();

                // If the label has a http(s?) string in it, it's probably not a domain or label, so use the whole thing as an URI
                if (asset.getLabel().contains("http")) {

                    // A false result means no image load was started, so the default icon is shown
                    // instead.
                    if (!IonToolkit.loadImage(holder.icon, asset.getLabel())) {
                        holder.icon.setImageResource(R.drawable.default_icon);  // Place holder image
                    }
                } else if (domain.length() > 0) {

                    if (!IonToolkit.loadFavIcon(holder.icon, domain)) {
                        holder.icon.setImageResource(R.drawable.default_icon);  // Place holder image
                    }

                } else {
                    // Clearing is needed because a recycled holder still shows the previous
                    // asset's icon.
                    holder.icon.setImageDrawable(null);
                }

            }

        } catch (Exception e) {
            PBLog.logError();
        }

        return convertView;
    }

    @Override
    public final View getHeaderView(final int position, View convertView, final ViewGroup parent) {

        AssetListViewAdapter$HeaderViewHolder holder;
        // if there is no existing view to recycle
        if (convertView == null || convertView.getTag() == null) {
            // create a new holder
            holder = new AssetListViewAdapter$HeaderViewHolder();
            // and a view
            convertView = inflater.inflate(R.layout.header_asset_list, parent, false);
            // hook up the holder to the view
            holder.label = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            // if there is a view, get its holder
            holder = (AssetListViewAdapter$HeaderViewHolder) convertView.getTag();
        }

        // Header views are recycled before the asset is known, so the label is filled per position
        // below.
        final AssetWrapper asset = getAsset(position);

        // if it's a dummy asset
        if (asset == dummyAsset) {
            // make the text empty and hide it so that it doesn't
            // draw a big giant header
            holder.label.setText("");
            holder.label.setVisibility(View.GONE);
        }
        // otherwise, make some text
        else {
            holder.label.setVisibility(View.VISIBLE);
            // but make sure the asset has a name
            if (!TextUtils.isEmpty(asset.asset.name) && asset.asset.name.length() > 0 ) {
                //set header text as first char in name
                final CharSequence headerChar = asset.asset.name.toUpperCase().subSequence(0, 1);
                String headerString = "" + headerChar;
                headerString = headerString.toUpperCase();
                holder.label.setText(headerString);
            } else {
                holder.label.setText("");
            }
        }

        return convertView;
    }

    /**
     * The header id is the character code of the upper-cased first letter, so "bank" and "Box"
     * both give 'B' (66) and share one header. The placeholder uses 0.
     */
    @Override
    public final long getHeaderId(final int position) {

        final AssetWrapper asset = getAsset(position);
        // if it's a dummy asset, return a header id of 0
        if (asset == dummyAsset) {
            return 0;
        }
        if (TextUtils.isEmpty(asset.asset.name)) {
            return 0;
        }
        // return the first letter of the name
        final CharSequence headerChar = asset.asset.name.toUpperCase().substring(0, 1);
        return headerChar.charAt(0);
    }

    public final void setAssets(final List<AssetWrapper> assets, final boolean addDummy) {
        // Copies the caller's list, so later changes to it do not alter the adapter's rows.
        this.assets = new ArrayList<AssetWrapper>(assets);
        // only add the dummy if there is at least one asset
        if (addDummy && assets != null && assets.size() > 0) {
            // Inserting at index 0 makes the placeholder the first row, ahead of every asset.
            this.assets.add(0, dummyAsset);
        }
    }

}
