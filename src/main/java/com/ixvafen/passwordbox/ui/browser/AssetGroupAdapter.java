/*
 * Feeds a grid or list of AssetGroup items that mixes three sentinel entries with real groups.
 * setGroups copies the caller's list and may put GROUP_OTHER in front. getView then draws
 * GROUP_NONE and GROUP_SHARED through one cached header view, GROUP_OTHER through one cached
 * button view, and every other group through a recycled item view filled by bindGroupView.
 * getItemId returns extraItemId for GROUP_OTHER so click listeners can pick it out by id alone.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.ui.image.IonToolkit;

import java.util.ArrayList;
import java.util.List;

public class AssetGroupAdapter extends BaseAdapter {

    /**
     * Id reported for the GROUP_OTHER entry. It is negative, so it cannot clash with the
     * position-based ids of the other items, which start at 0.
     */
    public static int extraItemId = -10;
    public List<AssetGroup> groups;
    private final Context context;
    private View headerView;
    private View extraView;
    /**
     * A value of -1 makes getView fall back to the built-in item or header layout.
     */
    private int itemLayoutRes = -1;
    private int headerLayoutRes = -1;

    public AssetGroupAdapter(Context context) {
        this.context = context;
        itemLayoutRes = -1;
        headerLayoutRes = -1;
        groups = new ArrayList<>();
    }

    /**
     * When the group's label does not start with "http", the favicon row is shown and its icon is
     * loaded from domain; the placeholder is used if IonToolkit reports failure, and the icon is
     * cleared when domain is empty. Otherwise the label is used as an image URL for the large
     * image view. The hidden image view is cleared on each call so a recycled view never keeps a
     * picture from an earlier group.
     */
    public static void bindGroupView(View theView, AssetGroup theGroup) {
        TextView theLabel = (TextView) theView.findViewById(R.id.txt_name);
        LinearLayout theFavIconLayout = (LinearLayout) theView.findViewById(R.id.favicon_layout);
        final ImageView theImage = (ImageView) theView.findViewById(R.id.imageview);
        ImageView theFavIcon = (ImageView) theView.findViewById(R.id.favicon);

        theLabel.setText(theGroup.assetName);

        String theDomain = theGroup.domain;

        if ((theGroup != null && theGroup.label != null && !(theGroup.label.startsWith("http")))) {
            theFavIconLayout.setVisibility(View.VISIBLE);
            theImage.setVisibility(View.GONE);
            if (theDomain.length() > 0) {
                if (!IonToolkit.loadFavIcon(theFavIcon, theDomain)) {
                    theFavIcon.setImageResource(R.drawable.ic_accounts_sites_placeholder);
                }
            } else {
                theFavIcon.setImageDrawable(null);
            }
            theImage.setImageDrawable(null);

        } else {
            theFavIconLayout.setVisibility(View.GONE);
            theImage.setVisibility(View.VISIBLE);
            boolean theFlag = false;
            if (theGroup != null && theGroup.label != null) {
                theFlag = IonToolkit.loadImage(theImage, theGroup.label);
            }
            if (!theFlag) {
                theImage.setImageResource(R.drawable.ic_accounts_sites_placeholder);
            }
            theFavIcon.setImageDrawable(null);
        }
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object theItem = getItem(position);
        return theItem == AssetGroup.GROUP_OTHER ? extraItemId : position;
    }

    @Override
    public int getItemViewType(int position) {
        Object theItem = getItem(position);
        // Type 0 covers the three sentinels and type 1 covers real groups.
        return theItem == AssetGroup.GROUP_NONE || theItem == AssetGroup.GROUP_SHARED || theItem == AssetGroup.GROUP_OTHER ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View theView = convertView;
        Object theItem = getItem(position);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (theItem == AssetGroup.GROUP_NONE || theItem == AssetGroup.GROUP_SHARED) {
            // The header view is inflated once and shared by both header sentinels, so its title
            // is set again on every call.
            if (headerView == null) {
                headerView = inflater.inflate(headerLayoutRes == -1 ? R.layout.item_asset_group_header : headerLayoutRes, null);
            }
            theView = headerView;
            TextView theTitle =(TextView) headerView.findViewById(R.id.txt_item_group_header_text);
            if (theTitle != null) {
                if (theItem == AssetGroup.GROUP_SHARED) {
                    theTitle.setText(R.string.fragment_selection_shared);
                } else if (theItem == AssetGroup.GROUP_NONE) {
                    theTitle.setText(R.string.fragment_selection_none);
                }
            }
        } else if (theItem == AssetGroup.GROUP_OTHER) {
            if (extraView == null) {
                extraView = inflater.inflate(R.layout.item_button, null);
            }
            theView = extraView;
        } else {
            // A recycled view may be the shared header or button view, which must not be bound as
            // a group item, so a fresh item view is inflated in those cases as well.
            if (theView == null || theView == headerView || theView == extraView) {
                theView = inflater.inflate(itemLayoutRes == -1 ? R.layout.item_asset_group : itemLayoutRes, null);
            }
            bindGroupView(theView, (AssetGroup) theItem);
        }
        return theView;
    }

    public final void setGroups(List<AssetGroup> theGroups, boolean isOtherVisible) {
        // recreate the internal set by leaving the original list intact
        groups = new ArrayList<>(theGroups);
        // GROUP_OTHER is added only when it is requested and the input is non-empty. For example,
        // three groups with isOtherVisible true give four entries, with GROUP_OTHER at position 0.
        if (isOtherVisible && theGroups != null && theGroups.size() > 0) { groups.add(0, AssetGroup.GROUP_OTHER); }
    }
}
