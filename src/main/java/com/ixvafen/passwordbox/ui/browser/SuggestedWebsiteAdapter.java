/*
 * Feeds suggested websites to an adapter view, optionally capped at a fixed number of entries
 * followed by a 'more' placeholder. getItem maps each position to a website or a sentinel
 * placeholder, and getItemViewType separates the two kinds. getView builds a fresh placeholder
 * view, or fills a website cell whose logo comes from an image URL or a domain favicon.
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

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.Website;
import com.ixvafen.passwordbox.ui.image.IonToolkit;

import java.util.List;

public class SuggestedWebsiteAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Used only when limited is true; getCount then reports limit + 1 rows.
     */
    private int limit = -1;
    private boolean limited = false;
    List<Website> websites;
    /**
     * -1 here and in dummyLayout makes getView use the default full-size layouts.
     */
    private int itemLayout = -1;
    private int dummyLayout = -1;
    private LayoutInflater inflater;

    public SuggestedWebsiteAdapter(final Context context, final List<Website> websites) {
        this.context = context;
        this.websites = websites;
        this.itemLayout = -1;
        this.dummyLayout = -1;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Selects the small item and placeholder layouts instead of the defaults.
     */
    public SuggestedWebsiteAdapter(final Context context, final List<Website> websites, final byte flag) {
        this.context = context;
        this.websites = websites;
        this.itemLayout = R.layout.suggested_website_item_small;
        this.dummyLayout = R.layout.suggested_website_placeholder_small;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SuggestedWebsiteAdapter(final Context context, final List<Website> websites, final int number) {

        this.context = context;
        this.itemLayout = -1;
        this.dummyLayout = -1;
        // A number up to 3 shows 5 sites and a number up to 6 shows 2. Anything larger shows the
        // whole list with no 'more' row.
        if (number <= 3) {
            this.limited = true;
            this.limit = 5;
            // subList(0, size) spans the whole list, so the cap is applied by getCount and
            // getItem, not here.
            this.websites = websites.subList(0, websites.size());
        } else if (number <= 6) {
            this.limited = true;
            this.limit = 2;
            this.websites = websites.subList(0, websites.size());
        } else {
            this.limited = false;
            this.websites = websites;
        }
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.limited ? this.limit + 1 : this.websites.size();
    }

    @Override
    public Object getItem(final int position) {
        // When limited, each position below limit returns the site at that index, or the 'more'
        // sentinel if the list is shorter, and position limit returns 'more'. Example: limit 5
        // with 3 sites gives 6 rows, with sites at 0 to 2 and 'more' at 3, 4 and 5.
        return this.limited ? (position < this.limit) ? (position < this.websites.size()) ? this.websites.get(position) : Website.DUMMY_WEBSITE_MORE
                : Website.DUMMY_WEBSITE_MORE : this.websites.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        final Object temp = getItem(position);
        // 0 marks placeholder rows and 1 marks real websites. An 'add' sentinel can only appear if
        // the list itself contains it.
        return temp == Website.DUMMY_WEBSITE_MORE || temp == Website.DUMMY_WEBSITE_ADD ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Website website = (Website) getItem(position);

        if (getItemViewType(position) == 0) {
            final int layout = this.dummyLayout == -1 ? R.layout.suggested_website_placeholder : this.dummyLayout;
            // Placeholders are inflated anew on every call rather than recycled.
            convertView = this.inflater.inflate(layout, null);
            final TextView nameView = (TextView) convertView.findViewById(R.id.suggested_placeholder_name);
            // The text is set only when the chosen placeholder layout has a name view.
            if (nameView != null) {
                if (website == Website.DUMMY_WEBSITE_ADD) {
                    nameView.setText(R.string.add_a_website);
                } else if (website == Website.DUMMY_WEBSITE_MORE) {
                    nameView.setText(R.string.suggested_item_more_diff);
                }
            }

        } else {
            SuggestedWebsiteAdapter$WebsiteHolder holder;

            // Untagged views, including placeholder views that were never given a holder, are
            // replaced by a freshly inflated cell.
            if (convertView == null || convertView.getTag() == null) {
                final int layout = this.itemLayout == -1 ? R.layout.suggested_website_item : this.itemLayout;
                convertView = this.inflater.inflate(layout, null);
                holder = new SuggestedWebsiteAdapter$WebsiteHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.suggested_item_name);

                holder.initialsContainer = (LinearLayout) convertView.findViewById(R.id.suggested_item_initials_container);
                holder.logoView = (ImageView) convertView.findViewById(R.id.suggested_item_logo);
                holder.initialsView = (ImageView) convertView.findViewById(R.id.suggested_item_initials);

                convertView.setTag(holder);
            } else {
                holder = (SuggestedWebsiteAdapter$WebsiteHolder) convertView.getTag();
            }
            holder.nameView.setText(website.getName());
            // If there's an image show it
            final String domain = website.getOriginalDomain();

            // A URL containing 'http' is shown as the logo. Otherwise the initials container shows
            // the favicon for the original domain, or nothing when that domain is empty.
            if (website.getImageURL().contains("http")) {
                holder.initialsContainer.setVisibility(View.GONE);
                holder.logoView.setVisibility(View.VISIBLE);

                // When loadImage returns false, the default icon is shown instead.
                if (!IonToolkit.loadImage(holder.logoView, website.getImageURL())) {
                    holder.logoView.setImageResource(R.drawable.default_icon); // Place holder image
                }
            } else {
                holder.initialsContainer.setVisibility(View.VISIBLE);
                holder.logoView.setVisibility(View.GONE);

                if (domain.length() > 0) {
                    if (!IonToolkit.loadFavIcon(holder.initialsView, domain)) {
                        holder.initialsView.setImageResource(R.drawable.default_icon); // Place holder image
                    }
                } else {
                    holder.initialsView.setImageDrawable(null);
                }

            }
        }
        return convertView;
    }
}
