/*
 * Feeds a paged grid of start-page bookmarks and assets, or a single unpaged grid built from a
 * website list, and routes taps to a listener. Each page shows columns cells, 8 in landscape and 9
 * otherwise, taken from the shared items list at offset page times columns; in view mode one extra
 * add slot follows the last item. Taps open items or request an add, long presses show a
 * three-choice menu, and in edition mode per-cell delete buttons remove items from the list. The
 * edition mode switches between these behaviours, and service availability arrives through an
 * event-bus subscription.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.api.proxy.ServiceManager;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.data.SuggestionDatabase;
import com.ixvafen.passwordbox.fragment.AddBookmarkUrlFragment;
import com.ixvafen.passwordbox.model.Website;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.ThemedAlertDialogBuilder;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.ixvafen.passwordbox.ui.image.IonToolkit;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BookmarkGridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
                                                                    AdapterView.OnItemLongClickListener {
    /**
     * Shared with the caller in the paged constructor; the delete button removes entries from it
     * directly.
     */
    List<BookmarkItem> items;
    /**
     * Cells per page, despite the name: 8 in landscape, 9 otherwise.
     */
    int columns;
    /**
     * Zero-based page this adapter shows; getItem offsets positions by page times columns.
     */
    int page;
    Context context;
    BookmarkGridViewAdapter$BookmarkActionRequestListener actionListener;
    /**
     * True when built from websites: one unpaged grid, no deletion, and add or open taps are
     * reported to the listener as tasks.
     */
    boolean fromWebsites;
    /**
     * View mode adds the add slot and enables taps; edition mode shows delete buttons and ignores
     * taps.
     */
    private StartPageViewLayout$EditionMode editionMode;
    private SuggestionDatabase suggestionDb;
    private ServiceLevel serviceLevel;
    /**
     * Paged constructor for start-page items; the page size comes from the current orientation.
     */
    public BookmarkGridViewAdapter(List<BookmarkItem> items, Context context, int page) {
        this.items = items;
        this.page = page;
        editionMode = StartPageViewLayout$EditionMode.BOOKMARK_VIEW;

        suggestionDb = SuggestionDatabase.getInstance(context);
        updateColumns(context.getResources().getConfiguration().orientation);
        this.context = context;
        this.fromWebsites = false;
    }

    public BookmarkGridViewAdapter(Context context, List<Website> websites) {
        // Each website becomes a bookmark item from its name and login URL, all shown on page 0.
        items = new ArrayList<BookmarkItem>();

        for (Website website : websites) {
            BookmarkItem item = new BookmarkItem(website.getName(), website.getLoginURL());
            items.add(item);
        }

        page = 0;
        editionMode = StartPageViewLayout$EditionMode.BOOKMARK_VIEW;

        suggestionDb = SuggestionDatabase.getInstance(context);
        updateColumns(context.getResources().getConfiguration().orientation);
        this.context = context;
        this.fromWebsites = true;
    }

    /**
     * Call on orientation change; the new page size changes getCount and getPageCount, so the grid
     * is refreshed.
     */
    final void updateColumns(final int orientation) {
        columns = (orientation == Configuration.ORIENTATION_LANDSCAPE ? 8 : 9);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int itemCount = 0;
        // The websites grid is unpaged: every item plus one add slot.
        if (fromWebsites) {
            itemCount = items.size() + 1;
        } else {
            int maxPage = getPageCount() - 1;

            // Pages before the last are full; the last holds the remainder, and pages past it hold
            // nothing.
            if (page < maxPage) itemCount = columns;
            else if (page <= maxPage) {
                // we have the side-effect of having 1 add button in bookmarks mode, so add 1
                int total =
                        ((editionMode == StartPageViewLayout$EditionMode.BOOKMARK_VIEW ? 1 : 0) + items.size());
                // The second term covers an exact multiple: with 9 columns and 17 items in view
                // mode the total is 18, so 18 % 9 = 0 plus 9 gives 9 cells; with 10 items the
                // total is 11, giving 2.
                itemCount = total % columns +
                            ((total / columns) * columns == total ? columns : 0);
            }
        }
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Maps a page position to a list index: page 1, 9 columns, position 2 gives 11. Past the
        // end, view mode returns the shared add marker and edition mode returns null.
        int realIdx = page * columns + position;
        return realIdx >= items.size() && editionMode == StartPageViewLayout$EditionMode.BOOKMARK_VIEW ?
               BookmarkItem.DUMMY_BOOKMARK_ADD : (realIdx < items.size() ? items.get(realIdx) : null);
    }

    @Override
    public long getItemId(int position) {
        // Positions are page-relative, so ids repeat across pages.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the add slot and 1 a real item, compared by identity with the shared marker.
        return getItem(position) == BookmarkItem.DUMMY_BOOKMARK_ADD ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        BookmarkItem item = (BookmarkItem) getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        BookmarkGridViewAdapter$ViewHolder viewHolder;

        // A fresh view is inflated on every call and convertView is not read; the add slot gets
        // its own layout and no holder.
        if (item == BookmarkItem.DUMMY_BOOKMARK_ADD) {
            view = inflater.inflate(R.layout.bookmark_grid_add_item, null);
        } else {
            view = inflater.inflate(R.layout.bookmark_grid_item, null);
            viewHolder = new BookmarkGridViewAdapter$ViewHolder();
            viewHolder.container = (FrameLayout) view.findViewById(R.id.item_container);
            viewHolder.overlay = (ImageView) view.findViewById(R.id.overlay);
            viewHolder.logo = (ImageView) view.findViewById(R.id.favicon);
            viewHolder.badge = (ImageView) view.findViewById(R.id.logo_badge);
            viewHolder.deleteButton = (ImageView) view.findViewById(R.id.bookmark_delete);
            viewHolder.title = (TextView) view.findViewById(R.id.overlay_text);
            viewHolder.editIcon = (ImageView) view.findViewById(R.id.icon_action);

            viewHolder.deleteButton.setOnClickListener(deleteClickListener);
            view.setTag(viewHolder);

            // The delete button keeps its page-relative position, which deleteClickListener turns
            // back into a list index.
            viewHolder.deleteButton.setTag(R.id.bookmark_delete_tag, new Integer(position));

            String title = null;
            String image = null;
            String domain = null;

            if (item.isBookmark()) {
                String repTitle = item.getTitle();
                // Capitalises the first letter of titles longer than one character: "gmail"
                // becomes "Gmail".
                if (repTitle.length() > 1) {
                    repTitle = repTitle.substring(0, 1).toUpperCase() + repTitle.substring(1);
                }
                title = repTitle;

                String url = item.getUrl();
                // The URL is reduced with nonePublicDomainParts, lower-cased, then passed through
                // UrlHelper.getDomain, and the result keys the suggestion-database lookup of a
                // logo URL.
                domain = JavascriptBridgeImpl.nonePublicDomainParts(
                        url, item.getUrl()).toLowerCase();
                String finalDomain = UrlHelper.getDomain(domain);

                image = suggestionDb.getAdditionalInfo(finalDomain).logoUrl;

            } else {
                // Asset-backed items use the asset's name, its label as the image and its domain.
                AssetWrapper asset = item.getAssetWrapper();
                title = asset.asset.name;
                image = asset.getLabel();
                domain = asset.getDomain();
            }

            viewHolder.title.setText(title);

            // Edition mode shows the delete button and the delete action icon; view mode hides the
            // button and shows the open icon.
            if (editionMode == StartPageViewLayout$EditionMode.BOOKMARK_EDITION) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.editIcon.setImageResource(R.drawable.bookmark_icon_action_delete);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.editIcon.setImageResource(R.drawable.bookmark_icon_action_open);
            }

            // The badge marks asset-backed items only.
            if (item.isBookmark()) {
                viewHolder.badge.setVisibility(View.GONE);
            } else {
                viewHolder.badge.setVisibility(View.VISIBLE);
            }

            // An image string without "http" is not a URL: the domain's favicon goes into the logo
            // view, which is cleared if the domain is empty, and the overlay is hidden. Otherwise
            // the URL loads into the overlay and the logo is hidden. Failed loads show the
            // placeholder.
            if (image.contains("http") == false) {
                if( domain.length() > 0 ) {
                    domain = UrlHelper.getDomain(domain);
                    if( !IonToolkit.loadFavIcon(viewHolder.logo, domain) ) {
                        viewHolder.logo.setImageResource(R.drawable.ic_logo_placeholder);
                    }
                } else {
                    viewHolder.logo.setImageDrawable(null);
                }
                viewHolder.logo.setVisibility(View.VISIBLE);
                viewHolder.overlay.setVisibility(View.GONE);
            } else {
                viewHolder.logo.setVisibility(View.GONE);
                viewHolder.overlay.setVisibility(View.VISIBLE);
                if (!IonToolkit.loadImage(viewHolder.overlay, image)) {
                    viewHolder.overlay.setImageResource(R.drawable.ic_logo_placeholder);
                }
            }
        }

        return view;
    }

    public final int getPageCount() {
        // Ceiling division of the slot count by columns, where view mode counts the add slot; e.g.
        // 18 items and 9 columns give 19 slots and 3 pages in view mode, and 2 pages in edition
        // mode.
        return editionMode == StartPageViewLayout$EditionMode.BOOKMARK_VIEW ?
               (items.size() + 1) / columns + ((items.size() + 1) % columns != 0 ? 1 : 0) :
               items.size() / columns + (items.size() % columns != 0 ? 1 : 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps act only in view mode; in edition mode nothing happens.
        if (this.editionMode == StartPageViewLayout$EditionMode.BOOKMARK_VIEW) {
            if (getItem(position) == BookmarkItem.DUMMY_BOOKMARK_ADD) {
                // Adding needs the service; serviceLevel must have been set by an availability
                // event before the add slot is tapped.
                if (!serviceLevel.isAvailable()) {
                    Toast.makeText(context, R.string.service_unavailable, Toast.LENGTH_LONG).show();
                } else {
                    // The websites grid asks the listener for a pending add task; the start page
                    // asks it to add a bookmark directly.
                    if (this.fromWebsites) {
                        if (actionListener != null) {
                            actionListener.onPendingTask("PENDING_TASK_ADD");
                        }
                    } else {
                        if (actionListener != null) {
                            actionListener.onAddBookmark();
                        }
                    }
                }
            } else {
                // In the websites grid the item is opened and the request reported done, and only
                // when a listener is set.
                if (this.fromWebsites ) {
                    if (actionListener != null) {
                        this.openBookmark((BookmarkItem) getItem(position));
                        actionListener.onRequestDone();
                    }
                } else {
                    this.openBookmark((BookmarkItem) getItem(position));
                }
            }
        } else if (this.editionMode == StartPageViewLayout$EditionMode.BOOKMARK_EDITION) {
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // Becomes the return value, where true consumes the long press: the add slot consumes it
        // without a menu, and a start-page item consumes it after showing the menu.
        boolean isAdd = false;
        if (this.editionMode == StartPageViewLayout$EditionMode.BOOKMARK_VIEW) {
            if (getItem(position) == BookmarkItem.DUMMY_BOOKMARK_ADD) {
                isAdd = true;
            } else {
                final BookmarkItem item = (BookmarkItem) getItem(position);
                final CharSequence[] items = context.getResources().getTextArray(R.array.bookmark_long_press_menu);
                AlertDialog.Builder builder = ThemedAlertDialogBuilder.createBuilder(context, 3);
                // The websites grid shows no menu and leaves the press unconsumed.
                if (this.fromWebsites) {
                    // Ignored
                } else {
                    // Menu choices by index: 0 opens the item, 1 edits it (the bookmark edit
                    // screen, or the asset view for assets), and 2 passes it to onItemAction with
                    // firstItem true.
                    builder.setTitle(item.getUniqueTitle())
                           .setItems(items, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   switch (which) {
                                       case 0:
                                           openBookmark(item);
                                           break;
                                       case 1:
                                           if (item.isBookmark()) {
                                               FragmentUtils.addFragment(context, AddBookmarkUrlFragment
                                                       .newEditInstance(context, item));
                                           } else {
                                               FragmentUtils.showAsset(context, item.getAssetWrapper(), false);
                                           }
                                           break;
                                       case 2:
                                           if (actionListener != null) {
                                               actionListener.onItemAction(item, true);
                                           }
                                           break;
                                   }
                               }
                           }).show();

                    isAdd = true;
                }
            }
        } else if (this.editionMode == StartPageViewLayout$EditionMode.BOOKMARK_EDITION) {
        }

        return isAdd;
    }

    // Reports the access to analytics, then hands the item to the listener.
    private void openBookmark(BookmarkItem item) {
        // Nothing is reported or opened without a listener. Asset-backed items report the asset's
        // URL and name, and plain bookmarks their own URL and title.
        if (actionListener != null) {
            String website_url, asset_title;
            if (item.getAssetWrapper() != null) {
                AssetWrapper asset = item.getAssetWrapper();
                website_url = asset.getUrl();
                asset_title = asset.asset.name;
            } else {
                website_url = item.getUrl();
                asset_title = item.getTitle();
            }
            AnalyticsToolbox
                    .sendSignal(context, "Accessed website from Mobile app", new Props("access_type", "passwordbox_browser",
                                                                     "view_context", "browser_index",
                                                                     "website_url", website_url,
                                                                     "asset_title", asset_title));

            AnalyticsToolbox.sendSignal(context, "Logged into a saved account", new Props("website_url", website_url, "asset_title", asset_title));

            actionListener.onBookmarkOpened(item);
        }
    }
    /**
     * Flips between view and edition mode; invalidation redraws every cell, since the add slot,
     * the page count and the delete buttons all depend on the mode.
     */
    public final void toggleEditionMode() {
        if (editionMode == StartPageViewLayout$EditionMode.BOOKMARK_VIEW) {
            editionMode = StartPageViewLayout$EditionMode.BOOKMARK_EDITION;
        } else if (editionMode == StartPageViewLayout$EditionMode.BOOKMARK_EDITION) {
            editionMode = StartPageViewLayout$EditionMode.BOOKMARK_VIEW;
        }

        notifyDataSetInvalidated();
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletion applies only to the start-page grid.
            if (!BookmarkGridViewAdapter.this.fromWebsites) {
                if (v instanceof ImageView && v.getId() == R.id.bookmark_delete) {
                    // The tag holds the page-relative position set in getView; the list index adds
                    // columns times page, so position 2 on page 1 with 9 columns is index 11.
                    Integer idx = (Integer) v.getTag(R.id.bookmark_delete_tag);
                    if (idx != null && idx < items.size()) {
                        BookmarkItem item = items.get(idx + (columns * page));
                        if (actionListener != null) {
                            // The listener is told before the item leaves the list, with firstItem
                            // false, whereas the long-press menu passes true.
                            actionListener.onItemAction(item, false);
                        }
                        // Removing from the shared list shifts every later item, so the grid is
                        // refreshed.
                        items.remove(item);
                        BookmarkGridViewAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Subscribe
    public void handleServiceAvailabilityChangeEvent(final ServiceManager.ServiceLevelEvent event) {
        // Keeps the latest service level for the add-slot check in onItemClick; it is delivered
        // only while the adapter is registered on the event bus.
        serviceLevel = event.serviceLevel;
    }
}
