/*
 * Backs the search field's suggestion drop-down with a list of searchable assets. Two sentinel
 * assets stand for an "add" row and a search-or-URL row, and every other asset becomes an account
 * row. getItemViewType maps each asset to one of three row types, and getView reuses a row only
 * when its tag holds a holder of the same type, then fills it from the current search field text.
 * The public searchField must be assigned before the list is shown: getCount reports nothing while
 * it is null or empty, and getView reads its text for every row.
 */
package com.ixvafen.passwordbox.ui.search;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.Constants;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SearchableAsset;
import com.ixvafen.passwordbox.tools.UrlHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search suggestions adapter - shows matching assets, an add entry and a search/url entry for the search field
 */
public class SuggestionsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private List<SearchableAsset> assets;
    /**
     * Receives edit-button taps on account rows. It may stay null, in which case taps are ignored.
     */
    public OnEditClickListener editClickListener;

    public interface OnEditClickListener {
        public void onEditClick(View view, int position);
    }

    public TextView searchField;

    public SuggestionsAdapter(Context context, List<SearchableAsset> assets) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.assets = assets;
    }

    @Override
    public int getCount() {
        //only show suggestions if there is text in the search field
        return searchField==null || searchField.getText().length() == 0 ? 0 : assets.size();
    }

    public final SearchableAsset getAsset(int position) {
        return assets.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getAsset(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an asset's id changes whenever the list shifts.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        SearchableAsset asset = getAsset(position);
        // EMPTY is checked first and maps to the search/URL row (2), and NONE maps to the add row
        // (1). Any other asset is an account row (0). These numbers match the getType values of
        // the holder classes.
        if (asset.equals(AssetWrapper.EMPTY)) return 2;
        if (asset.equals(AssetWrapper.NONE)) return 1;
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        //account item, add item, search item
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        SuggestionsAdapter.SearchHolder holder;
        SearchableAsset asset = getAsset(position);

        // A convertView is reused only if its tag is a holder of the same type. Otherwise a new
        // layout and holder are built for this type.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SearchHolder) || type != ((SearchHolder) convertView.getTag()).getType()) { //need to instantiate a new holder
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.studio_list_suggestions_account, null);

                    holder = new SearchAccountHolder();
                    ((SearchAccountHolder)holder).title = (TextView)convertView.findViewById(R.id.suggestion_account_title);
                    ((SearchAccountHolder)holder).editButton = (Button)convertView.findViewById(R.id.suggestion_account_edit);

                    ((SearchAccountHolder)holder).icon = (ImageView)convertView.findViewById(R.id.suggestion_account_icon);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.studio_list_query_add, null);
                    holder = new SearchAddHolder();
                    convertView.setTag(holder);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.studio_list_query_item, null);
                    holder = new SearchItemHolder();
                    ((SearchItemHolder)holder).icon = (ImageView)convertView.findViewById(R.id.suggestion_item_icon);

                    convertView.setTag(convertView);
                    break;
            }
            // Every row layout has a suggestion_label view, so the shared label is looked up once,
            // after the type-specific fields.
            holder.label = (TextView)convertView.findViewById(R.id.suggestion_label);
        } else {
            holder = (SearchHolder) convertView.getTag();
        }

        // The query is refreshed on every bind, so a reused holder always reflects the current
        // search text.
        holder.query = searchField.getText().toString();

        switch (type) {
            // Account row: the icon, highlighted title and subtitle all come from the asset. The
            // edit button is made non-focusable so the list row itself can still take focus and
            // clicks.
            case 0:
                ((SearchAccountHolder)holder).editButton.setFocusable(false);

                ((SearchAccountHolder)holder).icon.setImageDrawable(context.getResources().getDrawable(asset.getSearchIcon(this.context)));

                String title = asset.getSearchTitle();
                holder.label.setText(TextUtils.isEmpty(title) ? "" : Html.fromHtml(searchHighlight(title, holder.query)));
                ((SearchAccountHolder)holder).title.setText(asset.getSearchSubtitle(this.context));

                ((SearchAccountHolder)holder).editButton.setTag(position);
                ((SearchAccountHolder)holder).editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read back from the button's tag, which is reset on each
                        // bind. A recycled button therefore reports the row it currently shows,
                        // not the row it was created for.
                        if (editClickListener != null && v.getTag() != null && v.getTag() instanceof Integer) {
                            editClickListener.onEditClick(v, (Integer)v.getTag());
                        }
                    }
                });
                break;
            case 1:
                // Add row: the first match of the cleanup pattern is stripped from the query, but
                // if stripping leaves an empty string the original query is kept. The result is
                // HTML-encoded before being formatted into the add text.
                try {
                    Pattern p = Constants.QUERY_CLEANUP_PATTERN;
                    Matcher m = p.matcher(holder.query);
                    if (m.find(0)) {
                        String s = m.replaceFirst("");
                        holder.query = s.length()>0?s:holder.query;
                    }
                } catch (Exception e2) {
                }
                ((SearchHolder)holder).label.setText(Html.fromHtml(String.format(this.context.getString(R.string.suggestion_add), TextUtils.htmlEncode(holder.query))));
                convertView.invalidate();
                break;
            case 2:
                //different icons/text for url vs search
                boolean url = UrlHelper.isUrl(holder.query);
                // UrlHelper decides whether the query reads as a URL, which selects either the
                // link icon with the URL text or the search icon with the search-term text. The
                // query is HTML-encoded in both cases, because the text is rendered through
                // Html.fromHtml.
                if (url) {
                    ((SearchItemHolder)holder).icon.setImageResource(R.drawable.web_digital_world_ico_url_links);
                    ((SearchItemHolder)holder).label.setText(Html.fromHtml(String.format(this.context.getString(R.string.asset_list_url), TextUtils.htmlEncode(holder.query))));
                }else {
                    ((SearchItemHolder)holder).icon.setImageResource(R.drawable.web_search);
                    ((SearchItemHolder)holder).label.setText(Html.fromHtml(String.format(this.context.getString(R.string.search_term), TextUtils.htmlEncode(holder.query))));
                }
                convertView.invalidate();
                break;
            default:
                break;
        }

        return convertView;
    }

    /** Builds html for the text with the first case-insensitive match of the query highlighted */
    private static String searchHighlight(String text, String query) {
        // Matching uses lowercased copies, but the substrings are cut from the original text, so
        // its case is kept. For example, text "Mailbox" with query "box" gives index 4, so "Mail"
        // is grey, "box" is green and the empty tail is grey.
        int index = text.toLowerCase().indexOf(query.toLowerCase());
        if (index == -1) {
            return "<font color='#3d3d3d'>" + TextUtils.htmlEncode(text) + "</font>";
        }
        return "<font color='#3d3d3d'>" + TextUtils.htmlEncode(text.substring(0, index))
                + "</font><font color='#607c2a'>" + TextUtils.htmlEncode(text.substring(index, query.length() + index))
                + "</font><font color='#3d3d3d'>"
                + TextUtils.htmlEncode(text.substring(query.length() + index, text.length())) + "</font>";
    }

    /**
     * Holds the state common to all rows: the label every layout has and the query used at bind
     * time. getType ties a holder to its row type for the reuse check in getView.
     */
    private abstract class SearchHolder {
        public TextView label;
        public String query;

        abstract int getType();
    }

    private class SearchAddHolder extends SearchHolder{
        @Override
        public final int getType() {
            return 1;
        }
    }

    private class SearchItemHolder extends SearchHolder {
        public ImageView icon;

        @Override
        public final int getType() {
            return 2;
        }
    }

    private class SearchAccountHolder extends SearchHolder {
        public TextView title;
        public Button editButton;
        public ImageView icon;

        @Override
        final public int getType() {
            return 0;
        }
    }

}
