/*
 * Picks a website to create a new saved asset from, shown either as a dialog or as a back-stack
 * fragment. A grid lists suggested websites behind a leading add tile. The add tile reveals a
 * search field, and typing in it fills matchedWebsites from communication.filterWebsites. The list
 * adapter renders matchedWebsites and the current query. Choosing a grid tile or list row, or
 * submitting the field, closes the picker and opens asset editing through FragmentUtils with the
 * default username and the freemium asset-limit flag. Whether the dialog is showing decides how
 * the picker closes, where titles go, and whether the grid column count is managed here.
 */
package com.ixvafen.passwordbox.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixvafen.api.vX.models.Asset;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.Constants;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.model.Website;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.preference.DefaultUsername;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.ViewHelper;
import com.ixvafen.passwordbox.ui.browser.SuggestedWebsiteAdapter;
import com.ixvafen.toolbox.GeneralContextTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.inject.Inject;

public class SuggestionsFragment extends PasswordBoxDialogFragment {

    @Inject
    PBCommunication communication;
    @Inject
    FreemiumService freemiumService;
    @Inject
    DefaultUsername defaultUsername;

    EditText searchField;
    ListView suggestionsList;
    LinearLayout searchContainer;
    SuggestionsAdapter adapter;
    /**
     * Shared by the text watcher, which clears and refills it, and by SuggestionsAdapter, which
     * reads it. Adapter position p maps to element p-1.
     */
    final List<Website> matchedWebsites = new Vector<Website>();
    /**
     * The latest text in the search field. The adapter uses it for highlighting, and the filter
     * uses it to check whether its results are stale.
     */
    String query = "";

    private GridView gridView;
    SuggestedWebsiteAdapter gridAdapter;


    public static DialogFragment newInstance(Context context) {
        final DialogFragment f = (DialogFragment) instantiate(context, SuggestionsFragment.class.getName());
        return f;
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog is styled only in dialog mode. Embedded in an activity, the fragment has no
        // styled window.
        if (isDialogShowing())
            ViewHelper.styleDialog(getDialog());
        final View view = inflater.inflate(R.layout.fragment_suggestions, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInsanceState) {
        super.onViewCreated(view, savedInsanceState);
        gridView = (GridView) view.findViewById(R.id.gridview);
        searchContainer = (LinearLayout) view.findViewById(R.id.search_container);
        suggestionsList = (ListView) view.findViewById(R.id.suggestion_list);
        searchField = (EditText) view.findViewById(R.id.search_field);

        // Starts hidden. Focus on the search field or a tap on the add tile shows it.
        searchContainer.setVisibility(View.GONE);
        searchContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                resetSearch();
                searchContainer.setVisibility(View.GONE);
            }
        });

        searchField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchContainer.setVisibility(View.VISIBLE);
                } else {
                    searchContainer.setVisibility(View.GONE);
                }
            }
        });

        searchField.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key, so Enter, Go and Search on the keyboard
                // all submit the typed text.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {

                    boolean hasUrl;
                    String urlName;

                    // Strip the part matched by the URL pattern to get the asset name
                    final Matcher matcher = Constants.URL_PATTERN.matcher(searchField.getText().toString());
                    String urlName2 = searchField.getText().toString();
                    boolean hasUrl2 = false;
                    try {
                        // When the pattern matches, the first match is removed and the rest
                        // becomes the asset name. If removal leaves an empty string, or the
                        // matcher throws, the full text becomes the name and no URL is set.
                        if (matcher.find(0)) {
                            urlName2 = matcher.replaceFirst("");
                            if (urlName2.length() > 0) {
                                hasUrl2 = true;
                                hasUrl = hasUrl2;
                                urlName = urlName2;
                            } else {
                                hasUrl = false;
                                urlName = searchField.getText().toString();
                            }
                        } else {
                            hasUrl = false;
                            urlName = searchField.getText().toString();
                        }
                    } catch (Exception e) {

                        hasUrl = false;
                        urlName = searchField.getText().toString();
                    }

                    // Closes the picker before the asset screen opens, so the asset screen is not
                    // layered over the picker.
                    close();
                    if (hasUrl) {
                        final Asset asset = new Asset();
                        asset.name = urlName;
                        asset.login = defaultUsername.getUsername();
                        // In the URL case, the full typed text becomes the URL and the stripped
                        // remainder becomes the name.
                        asset.url = searchField.getText().toString();
                        FragmentUtils.showAssetModel(getActivity(), asset, freemiumService.isAssetLimitReached());
                    } else {
                        final Asset asset = new Asset();
                        asset.name = urlName;
                        asset.login = defaultUsername.getUsername();
                        FragmentUtils.showAssetModel(getActivity(), asset, freemiumService.isAssetLimitReached());
                    }
                }
                // Returning false leaves the action to the default editor handling as well.
                return false;
            }
        });

        searchField.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Resets only when the Back key is released. Returning false lets Back also run
                // its normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    resetSearch();
                }
                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                query = searchField.getText().toString();
                // Cleared on every edit, so results from an older query never mix with new ones.
                matchedWebsites.clear();
                if (query.length() == 0) {
                    suggestionsList.setVisibility(View.GONE);
                    // With empty text getCount is 0, so the notification empties the list.
                    adapter.notifyDataSetChanged();
                } else {
                    suggestionsList.setVisibility(View.VISIBLE);
                    final Runnable requestRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // Snapshot of the query. The adapter is notified only if query has not
                            // changed by the time filtering returns.
                            final String over = query;
                            matchedWebsites.addAll(communication.filterWebsites(getActivity(), over));
                            if (over.equals(query)) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }

                                });
                            }
                        }
                    };
                    // run is called directly, so filtering finishes on the calling thread before
                    // afterTextChanged returns.
                    requestRunnable.run();
                }
            }
        });
        adapter = new SuggestionsAdapter();
        suggestionsList.setAdapter(adapter);

        suggestionsList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 is the search-the-web row, whose item is an empty string. It submits the
                // typed text exactly as the editor action does.
                if (position == 0) {
                    String urlName;
                    boolean hasUrl;

                    // Strip the part matched by the URL pattern to get the asset name
                    final Matcher matcher = Constants.URL_PATTERN.matcher(searchField.getText().toString());
                    String urlName2 = searchField.getText().toString();
                    boolean hasUrl2 = false;
                    try {
                        if (matcher.find(0)) {
                            urlName2 = matcher.replaceFirst("");
                            if (urlName2.length() > 0) {
                                hasUrl2 = true;
                                hasUrl = hasUrl2;
                                urlName = urlName2;
                            } else {
                                hasUrl = false;
                                urlName = searchField.getText().toString();
                            }
                        } else {
                            hasUrl = false;
                            urlName = searchField.getText().toString();
                        }
                    } catch (Exception e) {

                        hasUrl = false;
                        urlName = searchField.getText().toString();
                    }

                    close();
                    if (hasUrl) {
                        final Asset asset = new Asset();
                        asset.name = urlName;
                        asset.login = defaultUsername.getUsername();
                        asset.url = searchField.getText().toString();
                        FragmentUtils.showAssetModel(getActivity(), asset, freemiumService.isAssetLimitReached());
                    } else {
                        final Asset asset = new Asset();
                        asset.name = urlName;
                        asset.login = defaultUsername.getUsername();
                        FragmentUtils.showAssetModel(getActivity(), asset, freemiumService.isAssetLimitReached());
                    }
                } else {
                    // The footer added below the rows takes position getCount(), so a tap on it is
                    // ignored here.
                    if (position >= adapter.getCount())
                        return;
                    close();
                    final Website website = (Website) adapter.getItem(position);
                    final Asset asset = new Asset();
                    asset.name = website.getName();
                    asset.url = website.getLoginURL();
                    asset.login = defaultUsername.getUsername();
                    // A matched website carries its image URL as the label and its original domain
                    // as an override. It opens through showAsset, not showAssetModel.
                    final AssetWrapper wrapper = new AssetWrapper(asset);
                    wrapper.label = website.getImageURL();
                    wrapper.domainOverride = website.getOriginalDomain();
                    FragmentUtils.showAsset(getActivity(), wrapper, freemiumService.isAssetLimitReached());
                }
            }
        });

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Website website = (Website) gridAdapter.getItem(position);

                // Compared by identity against the sentinel placed first in the grid list. That
                // tile opens the search UI instead of creating an asset.
                if (website == Website.DUMMY_WEBSITE_ADD) {
                    searchContainer.setVisibility(View.VISIBLE);
                    searchField.requestFocus();
                    GeneralContextTools.showKeyboard(searchField);
                } else {
                    close();
                    final Asset asset = new Asset();
                    asset.login = defaultUsername.getUsername();
                    asset.name = website.getName();
                    asset.domain = website.getOriginalDomain();
                    asset.url = website.getLoginURL();
                    FragmentUtils.showAssetModel(getActivity(), asset, freemiumService.isAssetLimitReached());
                }
            }
        });

        // Inserts a search-the-web entry at the head of the suggestion list held by communication.
        // The grid itself is built from getVisibleSuggestionWebsites.
        communication.getSuggestionWebsites().add(0, new Website(getActivity().getString(R.string.search_web), "", ""));

        final View footer = View.inflate(getActivity(), R.layout.view_footer, null);
        suggestionsList.addFooterView(footer);

        List<Website> websites = new ArrayList<Website>();
        websites.add(Website.DUMMY_WEBSITE_ADD);
        websites.addAll(communication.getVisibleSuggestionWebsites());
        // The adapter constructor differs by mode. The dialog form takes an extra byte argument.
        if (isDialogShowing()) {
            gridAdapter = new SuggestedWebsiteAdapter(getActivity(), websites, (byte) 0);
        } else {
            gridAdapter = new SuggestedWebsiteAdapter(getActivity(), websites);
        }
        gridView.setAdapter(gridAdapter);
        // Sets the initial column count. Later changes come through onConfigurationChanged.
        updateColumns(getResources().getConfiguration().orientation);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ensures each start shows an empty, unfocused search field with the keyboard hidden.
        resetSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        resetSearch();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // In the case LocalContextTools.isNotRegular selects, the soft keyboard is requested as
        // visible on the dialog window before the superclass runs.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Setting the text to empty fires afterTextChanged, which clears the matches and hides the
     * list. Clearing focus fires the focus listener, which hides the search container.
     */
    final void resetSearch() {
        searchField.setText("");
        searchField.clearFocus();
        GeneralContextTools.hideKeyboard(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final ActionBar actionBar;
        // In dialog mode the title goes on the dialog. Otherwise it goes on the activity's action
        // bar. Both paths then post a drawer-hide event.
        if (isDialogShowing()) {
            if (isDialogShowing()) {
                getDialog().setTitle(R.string.new_asset_message);
            } else {
                actionBar = getActivity().getActionBar();
                actionBar.setTitle(R.string.new_asset_message);
            }
        } else {
            actionBar = getActivity().getActionBar();
            actionBar.setTitle(R.string.new_asset_message);
        }
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
    }


    /**
     * Dismisses the dialog when one is showing. Otherwise it pops this fragment from the back
     * stack.
     */
    final void close() {
        if (isDialogShowing()) {
            getDialog().dismiss();
        } else {
            FragmentUtils.popBackStack(getActivity());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Uses the new orientation before the superclass handles the change.
        updateColumns(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    private void updateColumns(int orientation) {
        // In dialog mode the column count is left unchanged. Otherwise landscape gets 4 columns
        // and any other orientation gets 3.
        if (!isDialogShowing()) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridView.setNumColumns(4);
            } else {
                gridView.setNumColumns(3);
            }
        }
    }

    /**
     * Row 0 is the search-the-web row whenever the field has text, and rows 1 to n show
     * matchedWebsites. For example, text "git" with 2 matches gives a count of 3. Empty text gives
     * 0 even if matches remain.
     */
    class SuggestionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return matchedWebsites.size() + (searchField.getText().length() > 0 ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? "" : matchedWebsites.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View freeView;
            final ImageView imageView;
            final TextView textView;

            freeView = convertView;
            if (freeView == null)
                freeView = getActivity().getLayoutInflater().inflate(R.layout.list_item_suggestion, null);
            imageView = (ImageView) freeView.findViewById(R.id.image);
            textView = (TextView) freeView.findViewById(R.id.text);
            // The highlighted span has the length of the query, so it matches the original text
            // character for character.
            final int length = query.length();
            if (position == 0) {
                imageView.setImageResource(R.drawable.ic_search);
                // Applies the same pattern stripping as a submit. It falls back to the full query
                // when removal leaves nothing, and any exception also keeps the full query.
                String urlName = query;
                try {
                    final Matcher matcher = Constants.URL_PATTERN.matcher(query);
                    if (matcher.find(0)) {
                        urlName = matcher.replaceFirst("");
                        if (urlName.length() <= 0)
                            urlName = query;
                    }
                } catch (Exception e) {
                }
                // The string resource is a format with one placeholder and is rendered as HTML.
                textView.setText(Html.fromHtml(String.format(getString(R.string.search_web_anonymously), urlName)));
            } else {
                imageView.setImageResource(R.drawable.ic_website);
                final String text = matchedWebsites.get(position - 1).getName();
                // Matching ignores case. For example, name "GitHub" with query "hub" gives
                // startIndex 3, rendered as "Git" in grey, "Hub" in green and an empty tail.
                final int startIndex = text.toLowerCase().indexOf(query.toLowerCase());
                if (startIndex >= 0) {
                    // highlighting the matched part of the text
                    textView.setText(Html.fromHtml("<font color='#3d3d3d'>" + text.substring(0, startIndex) + "</font>" + "<font color='#607c2a'>"
                            + text.substring(startIndex, startIndex + length) + "</font>" + "<font color='#3d3d3d'>"
                            + text.substring(startIndex + length, text.length()) + "</font>"));
                } else {
                    // A name that does not contain the query is shown plain, without highlighting.
                    textView.setText(text);
                }
            }
            return freeView;
        }
    }
}
