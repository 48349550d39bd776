/*
 * Renders each safe note from the base adapter's list as a row showing its title, a content
 * preview and the last update date. Row views are recycled: each inflated row keeps a ViewHolder
 * as its tag, so its three TextViews are looked up only once.
 */
package com.ixvafen.passwordbox.ui.safenotes;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * List adapter that shows safe notes as a list.
 */
public class SafenotesListAdapter extends SafenotesBaseAdapter {

    public SafenotesListAdapter(Context context, List<SafeNoteItem> safenotes) {
        super(context, safenotes);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SafeNoteItem safenote = getItemAt(position);

        ViewHolder holder;
        // A recycled row already carries its holder as tag. Only a newly inflated row needs the
        // findViewById lookups, and the holder is stored on it so later reuse skips them.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.view_safenote_list_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.contentView = (TextView) convertView.findViewById(R.id.contentView);
            holder.dateView = (TextView) convertView.findViewById(R.id.dateView);

            convertView.setTag(holder);
        }
        // An empty or null title or content falls back to a localized default, so a blank note
        // still shows readable text.
        holder.titleView.setText(TextUtils.isEmpty(safenote.getTitle()) ? context.getString(R.string.safenote_default_title) : safenote.getTitle());
        holder.contentView.setText(TextUtils.isEmpty(safenote.getContent()) ? context.getString(R.string.safenote_default_content) : safenote.getContent());
        // Formats the last update date as a four-digit year, month and day joined by hyphens. A
        // new formatter is built for every row bound.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        holder.dateView.setText(sdf.format(safenote.getLastUpdateDate()));

        return convertView;
    }

    /** View holder for caching views */
    private class ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView dateView;
    }

}
