/*
 * List adapter showing one preview row per BrowserTab. getView inflates or recycles a row, caches
 * its child views in a ViewHolder tag, then fills in the snapshot image and title. removeTab
 * deletes a tab from the list, refreshes the view and reports the removed tab to the listener. The
 * list passed to the constructor is kept by reference and changed in place.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.BrowserTab;

import java.util.List;

public class WebsiteTabPreviewsAdapter extends BaseAdapter {
    /**
     * Set directly by package code; while it is null, removeTab still removes the tab but reports
     * nothing.
     */
    WebsiteTabPreviewsAdapter$WebsiteTabPreviewListener listener;
    private final Context context;
    private List<BrowserTab> tabs;

    public Object getItem(int position) {
        return getTab(position);
    }

    public WebsiteTabPreviewsAdapter(Context context, List<BrowserTab> tabs) {
        this.context = context;
        this.tabs = tabs;
    }

    public int getCount() {
        return tabs.size();
    }

    private BrowserTab getTab(int position) {
        return tabs.get(position);
    }

    public long getItemId(int position) {
        // The tab's own id, not its position, becomes the row id.
        return getTab(position).getId();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        WebsiteTabPreviewsAdapter$ViewHolder holder;
        BrowserTab tab = getTab(position);

        // A null convertView means no recycled row is offered, so one is inflated and its holder
        // stored as the tag; otherwise the tag set here is read back.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_website_tab_preview, null);
            holder = new WebsiteTabPreviewsAdapter$ViewHolder((byte) 0);
            holder.icon = ((ImageView)convertView.findViewById(R.id.tab_preview_iv));
            holder.title = ((TextView)convertView.findViewById(R.id.tab_preview_tv));
            holder.container = convertView.findViewById(R.id.tab_preview_rl);
            convertView.setTag(holder);
        } else {
            holder = (WebsiteTabPreviewsAdapter$ViewHolder)convertView.getTag();
        }

        // The image is cleared when there is no snapshot, so a recycled row does not keep an
        // earlier tab's picture.
        if (tab.getSnapshotPath() != null) {
            Drawable d = Drawable.createFromPath(tab.getSnapshotPath());
            holder.icon.setImageDrawable(d);
        } else {
            holder.icon.setImageDrawable(null);
        }

        // An untitled tab shows the new-tab label.
        String title = tab.getTitle() != null ? tab.getTitle() : context.getString(R.string.label_new_tab);
        holder.title.setText(title);

        // A fresh listener on each bind carries the current position, so a recycled row never
        // keeps an old one.
        holder.container.setOnClickListener(new WebsiteTabPreviewsAdapter$RemoveTabClickListener(this, position));

        return convertView;
    }

    public final void removeTab(int position) {
        // Positions at or past the end are ignored. The listener is told only after
        // notifyDataSetChanged, when the list already lacks the tab.
        if ((tabs != null) && (position < tabs.size())) {
            BrowserTab removed = tabs.remove(position);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onTabRemoved(removed);
            }
        }
    }

}
