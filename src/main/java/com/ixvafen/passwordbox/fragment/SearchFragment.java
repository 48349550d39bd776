/*
 * Runs a search screen that filters the user's saved accounts and secured items on every edit of
 * the query, and sends a tapped row to the browser, an asset editor or a detail screen.
 * onCustomViewCreated binds the search field, seeds it from the "searchText" argument and calls
 * updateResults after each change. updateResults rebuilds the results list, which
 * suggestionsAdapter renders from the same list object. Row taps and edit taps map a position back
 * to an item through suggestionsAdapter.getAsset. When the service level is unavailable, the
 * row-tap listener is detached and the two sentinel rows are left out of the list.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.api.vX.models.Asset;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.Constants;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.event.BrowserLoginToAccountEvent;
import com.ixvafen.passwordbox.event.OpenWebSiteEvent;
import com.ixvafen.passwordbox.model.SearchableAsset;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.DriversLicenseItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.model.wallet.MembershipItem;
import com.ixvafen.passwordbox.model.wallet.PassportItem;
import com.ixvafen.passwordbox.model.wallet.SocialSecurityNumberItem;
import com.ixvafen.passwordbox.model.wallet.WalletItem;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.preference.DefaultUsername;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.ixvafen.passwordbox.ui.ClearableEditText;
import com.ixvafen.passwordbox.ui.safenotes.SafenoteDetailFragment;
import com.ixvafen.passwordbox.ui.search.SuggestionsAdapter;
import com.ixvafen.passwordbox.ui.wallet.detail.CreditCardDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.DriversLicenseDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.IDDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.MembershipDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.PassportDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.SocialSecurityDetailFragment;
import com.ixvafen.toolbox.GeneralContextTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Implements OnClickListener only so that a tap on the empty-state layout can close the screen.
 */
public class SearchFragment extends AbstractSearchActionBarFragment implements View.OnClickListener {

    /**
     * Set by the injection adapter; all four injected fields are null until the fragment has been
     * injected.
     */
    @Inject
    PBCommunication communication;
    @Inject
    SecuredItemsService securedItemsService;
    @Inject
    FreemiumService freemiumService;
    @Inject
    DefaultUsername defaultUsername;

    /**
     * Assigned in onCustomViewCreated and shared with suggestionsAdapter; it stays null before
     * that, which is why onStop checks it.
     */
    ClearableEditText searchField;
    SuggestionsAdapter suggestionsAdapter;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never
     * reassigned; after each change notifyDataSetChanged must be called.
     */
    private final List<SearchableAsset> results = new Vector<>();
    private ListView resultsList;
    private LinearLayout emptyStateLayout;
    /**
     * Kept in a field so that onServiceLevelChanged can attach or detach it without rebuilding it.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    
	public static Fragment newInstance(Context context) {
		// Opens the screen with an empty query and with fromBrowser set to false.
		return newSearchInstance(context, "", false);
	}

    public static Fragment newSearchInstance(Context context, String searchText, boolean fromBrowser) {
        Bundle args = new Bundle();
        args.putString("searchText", searchText);
        args.putBoolean("fromBrowser", fromBrowser);
        // The bundle is stored as the fragment arguments, so isFromBrowser and onCustomViewCreated
        // can read it back after the fragment is recreated.
        return instantiate(context, SearchFragment.class.getName(), args);
    }

    @Override
    protected final void onServiceLevelChanged(ServiceLevel serviceLevel) {
        super.onServiceLevelChanged(serviceLevel);
        // Reads the level after super has handled the change, and dereferences resultsList, so
        // onViewCreated must already have bound the list.
        if (this.serviceLevel.isAvailable()) {
            resultsList.setOnItemClickListener(itemClickListener);
        } else {
            resultsList.setOnItemClickListener(null);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before any view exists, so updateResults and onViewCreated both
        // work with this one instance and the shared results list.
        suggestionsAdapter = new SuggestionsAdapter(getActivity(), results);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_asset, container, false);
    }

    private void bindViews(final View rootView) {
            // Guards against a null root, since updateResults may pass in getView() when there is
            // no view.
            if (null != rootView) {
                resultsList = (ListView) rootView.findViewById(R.id.results);
                emptyStateLayout = (LinearLayout) rootView.findViewById(R.id.empty_state_layout);
            }
    }



    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // On contexts where isNotRegular is true, the action bar shows the up arrow.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
		resultsList.setAdapter(suggestionsAdapter);
		
		// Rows are first compared by reference against the two sentinel items, then dispatched by
		// runtime type; a row that matches none of these does nothing.
		itemClickListener = new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            SearchableAsset asset = suggestionsAdapter.getAsset(position);
	            // The EMPTY row opens the typed text itself: it becomes a web search URL when
	            // UrlHelper rejects it as a URL, otherwise it is opened as a site.
	            if (asset == AssetWrapper.EMPTY) {
	                String url = searchField.getText().toString();
                    if (!UrlHelper.isUrl(url)) {
                        url = "https://www.google.ca/search?q=" + Uri.encode(url);
                        AnalyticsToolbox.sendSignal(getActivity(), "Performed mobile web search", (JSONObject) null);
                    } else {
                        AnalyticsToolbox.sendSignal(getActivity(), "Visited website on mobile", (JSONObject) null);
                    }
                    openInBrowser(view.getContext(), !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ftp://") ? "http://" + url : url);
	            }
	            else if (asset == AssetWrapper.NONE) {
                    // The NONE row closes the search and opens the asset editor with a new asset
                    // built from the typed text.
                    FragmentUtils.popBackStackImmediate(view.getContext());
	                String url = searchField.getText().toString();
	                // Strip the prefix to derive the asset name from the typed text
	                Matcher m = Constants.prefixPattern.matcher(searchField.getText().toString());
	                boolean isAHost = false;
	                try {
	                    // If the pattern matches, the first match is removed and the rest becomes
	                    // the name; if nothing is left, the full text is used as the name and
	                    // isAHost stays false.
	                    if (m.find(0)) {
	                        url = m.replaceFirst("");
	                        isAHost = url.length() > 0;
	                        if (!isAHost) { url = searchField.getText().toString(); }
	                    }
	                }
	                catch (Exception ignored) {}
                    Asset model = (isAHost) ? new Asset() : new Asset();
                    // Only when the stripped text was not empty is the full typed text also stored
                    // as the asset URL; in both cases the login comes from the default username.
                    if (isAHost) {
                        model.name = url;
                        model.url = searchField.getText().toString();
                        model.login = defaultUsername.getUsername();
                    } else {
                        model.name = url;
                        model.login = defaultUsername.getUsername();
                    }
                    // The asset-limit flag is passed in so that the editor can act on it.
                    FragmentUtils.showAssetModel(view.getContext(), model, freemiumService.isAssetLimitReached());
	            } else if (asset instanceof AssetWrapper) {
                    AssetWrapper wrapper = (AssetWrapper) asset;
                    FragmentUtils.popBackStackImmediate(view.getContext());
                    // When the search was opened from the browser, an event asks that browser to
                    // log in; otherwise a new BrowserFragment is added for the account.
                    if (isFromBrowser()) {
                        bus.post(new BrowserLoginToAccountEvent(wrapper));
                    } else {
                        if (LocalContextTools.isNotRegular(view.getContext())) {
                            bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.SHOW_BROWSER_SIZE));
                        }
                        FragmentUtils.addFragment(view.getContext(), BrowserFragment.newInstance(view.getContext(), wrapper));
                    }

                } else if (asset instanceof SafeNoteItem) {
                    FragmentUtils.popBackStackImmediate(view.getContext());
                    SafeNoteItem safeNoteItem = (SafeNoteItem) asset;
                    if (LocalContextTools.isNotRegular(view.getContext())) {
                        FragmentUtils.addFragment(view.getContext(), (SafenoteDetailFragment.newInstanceById(safeNoteItem.getId())));
                    } else {
                        FragmentUtils.addFragment(view.getContext(), (Fragment) SafenoteDetailFragment.newInstanceById(safeNoteItem.getId()));
                    }
	            } else if (asset instanceof WalletItem) {
                    FragmentUtils.popBackStackImmediate(view.getContext());
                    WalletItem wallet = (WalletItem) asset;

                    // Picks the detail screen by subtype; a WalletItem of any other subtype pops
                    // the back stack and opens nothing.
                    if (asset instanceof DriversLicenseItem) {
                        FragmentUtils.addFragment(view.getContext(), DriversLicenseDetailFragment.newInstance(wallet.getId()));
                    } else if (asset instanceof PassportItem) {
                        FragmentUtils.addFragment(view.getContext(), PassportDetailFragment.newInstance(wallet.getId()));
                    }else if (asset instanceof MembershipItem) {
                        FragmentUtils.addFragment(view.getContext(), MembershipDetailFragment.newInstance(wallet.getId()));
                    }else if (asset instanceof CreditCardItem) {
                        FragmentUtils.addFragment(view.getContext(), CreditCardDetailFragment.newInstance(wallet.getId()));
                    }else if (asset instanceof SocialSecurityNumberItem) {
                        FragmentUtils.addFragment(view.getContext(), SocialSecurityDetailFragment.newInstance(wallet.getId()));
                    }else if (asset instanceof IdentityItem) {
                        FragmentUtils.addFragment(view.getContext(), IDDetailFragment.newInstance(wallet.getId()));
                    }
                }  else if (asset instanceof BookmarkItem) {
                    BookmarkItem item = (BookmarkItem) asset;
                    // A plain bookmark opens its URL, and openInBrowser pops the back stack
                    // itself. A bookmark that wraps an account follows the same path as an
                    // AssetWrapper row. If it is neither, nothing happens and the search stays
                    // open.
                    if (item.isBookmark()) {
                        openInBrowser(view.getContext(), item.getUrl());
                    } else if (item.getAssetWrapper() != null) {
                        AssetWrapper wrapper = item.getAssetWrapper();
                        FragmentUtils.popBackStackImmediate(view.getContext());
                        if (isFromBrowser()) {
                            bus.post(new BrowserLoginToAccountEvent(wrapper));
                        } else {
                            if (LocalContextTools.isNotRegular(view.getContext())) {
                                bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.SHOW_BROWSER_SIZE));
                            }
                            FragmentUtils.addFragment(view.getContext(), BrowserFragment.newInstance(view.getContext(), wrapper));
                        }
                    }
                }
	        }
	    };
        // The edit button follows the same type dispatch as a row tap, but opens editable forms:
        // the true flag on the detail screens, the asset editor for accounts, and the bookmark
        // editor for bookmarks.
        suggestionsAdapter.editClickListener = new SuggestionsAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(View v, int position) {
                SearchableAsset asset = suggestionsAdapter.getAsset(position);
                if (asset instanceof AssetWrapper) {
                    FragmentUtils.popBackStackImmediate(v.getContext());
                    AssetWrapper assetWrapper = (AssetWrapper)asset;
                    FragmentUtils.showAsset(v.getContext(), assetWrapper, freemiumService.isAssetLimitReached());
                } else if (asset instanceof SafeNoteItem) {
                    FragmentUtils.popBackStackImmediate(v.getContext());
                    SafeNoteItem safeNoteItem = (SafeNoteItem) asset;
                    if (LocalContextTools.isNotRegular(v.getContext())) {
                        FragmentUtils.addFragment(v.getContext(), (SafenoteDetailFragment.newInstance(safeNoteItem.getId(), true)));
                    } else {
                        FragmentUtils.addFragment(v.getContext(), (Fragment) SafenoteDetailFragment.newInstance(safeNoteItem.getId(), true));
                    }
                } else if (asset instanceof WalletItem) {
                    FragmentUtils.popBackStackImmediate(v.getContext());
                    WalletItem wallet = (WalletItem) asset;

                    if (asset instanceof DriversLicenseItem) {
                        FragmentUtils.addFragment(v.getContext(), DriversLicenseDetailFragment.newInstance(wallet.getId(), true));
                    } else if (asset instanceof PassportItem) {
                        FragmentUtils.addFragment(v.getContext(), PassportDetailFragment.newInstance(wallet.getId(), true));
                    }else if (asset instanceof MembershipItem) {
                        FragmentUtils.addFragment(v.getContext(), MembershipDetailFragment.newInstance(wallet.getId(), true));
                    }else if (asset instanceof CreditCardItem) {
                        FragmentUtils.addFragment(v.getContext(), CreditCardDetailFragment.newInstance(wallet.getId(), true));
                    }else if (asset instanceof SocialSecurityNumberItem) {
                        FragmentUtils.addFragment(v.getContext(), SocialSecurityDetailFragment.newInstance(wallet.getId(), true));
                    }else if (asset instanceof IdentityItem) {
                        FragmentUtils.addFragment(v.getContext(), IDDetailFragment.newInstance(wallet.getId(), true));
                    }
                } else if (asset instanceof BookmarkItem) {
                    BookmarkItem item = (BookmarkItem) asset;
                    if (item.isBookmark()) {
                        FragmentUtils.addFragment(v.getContext(), AddBookmarkUrlFragment.newEditInstance(v.getContext(), (BookmarkItem)asset));
                    } else if (item.getAssetWrapper() != null) {
                        // An account reached through a bookmark is shown with false instead of the
                        // freemium limit check used at the account branch above.
                        FragmentUtils.showAsset(v.getContext(), item.getAssetWrapper(), false);
                    }
                }
            }
        };
        View footerView = View.inflate(getActivity(), R.layout.search_result_footer, null);
        resultsList.addFooterView(footerView);
        // A tap on the empty state reaches onClick, which pops the back stack.
        emptyStateLayout.setOnClickListener(this);
	}

    /**
     * Pops the search first. It then either posts the URL to the browser that opened the search,
     * or adds a new BrowserFragment; on isNotRegular contexts it first asks the drawer to switch
     * to browser size.
     */
    final void openInBrowser(Context context, String url) {
        FragmentUtils.popBackStackImmediate(context);
        if (isFromBrowser()) {
            bus.post(new OpenWebSiteEvent(url));
        } else {
            if (LocalContextTools.isNotRegular(context)) {
                bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.SHOW_BROWSER_SIZE));
            }
            FragmentUtils.addFragment(context, BrowserFragment.newInstance(context, url));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Callbacks are unregistered on every pause.
        securedItemsService.unregisterCallbacks();
    }

    @Override
    public void onStop() {
        super.onStop();
        // searchField is null if onCustomViewCreated never ran; the keyboard is hidden only while
        // an activity is attached.
        if (searchField != null) {
            searchField.clearFocus();
        }
        if (null != getActivity())
            GeneralContextTools.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() ==  R.id.empty_state_layout) {
            FragmentUtils.popBackStack(getActivity());
        }
    }

    final boolean isFromBrowser() {
        // Assumes the arguments bundle exists; both factory methods always set it.
        return getArguments().getBoolean("fromBrowser", false);
    }

    /**
     * Rebuilds the list from the query. For example, the query "Mail" matches assets named
     * "mailbox" and "Gmail" case-insensitively; they are ordered Gmail, mailbox, then the secured
     * items follow. When the service is available, NONE is placed first and EMPTY last.
     */
    final void updateResults() {
        String query = searchField.getText().toString();

        // The list is cleared before the empty-query check, so an empty query leaves no stale rows
        // in the adapter.
        results.clear();
        if (null == emptyStateLayout || null == resultsList) {
            // Binds the views again from getView() if they are missing.
            bindViews(getView());
        }

        if (query == null || query.length() == 0) {
            emptyStateLayout.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
        } else {
            emptyStateLayout.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);

            final List<AssetWrapper> matchingItems = new ArrayList<>();
            for (AssetWrapper item : communication.getAssets()) {
                if (item.asset.name.toLowerCase().contains(query.toLowerCase())) {
                    matchingItems.add(item);
                }
            }
            final List<SecuredItem> securedItems = securedItemsService.search(getActivity(), query);

            // Only the account matches are sorted; secured items keep the order the service
            // returned.
            Collections.sort(matchingItems, resultComparator);

            results.addAll(matchingItems);
            results.addAll(securedItems);
            // Sentinel rows appear only while the service is available, in step with the row
            // listener that onServiceLevelChanged attaches or detaches.
            if (serviceLevel.isAvailable()) {
                results.add(0, AssetWrapper.NONE);
                results.add(AssetWrapper.EMPTY);
            }
        }
        
        suggestionsAdapter.notifyDataSetChanged();
    }

    @Override
	protected final void onCustomViewCreated(View v) {
        // Hides the drawer while the search screen is shown.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));

        searchField = (ClearableEditText) v.findViewById(R.id.searchText);
        // The adapter receives the same field, so it can read the current text.
        suggestionsAdapter.searchField = searchField;
        searchField.requestFocus();

		GeneralContextTools.showKeyboard(searchField);
        searchField.setSelectAllOnFocus(true);
        // The text is set before the TextWatcher is added, so this does not trigger updateResults;
        // the explicit call at the end of this method fills the first results.
        searchField.setText(getArguments().getString("searchText"));
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // IME_ACTION_UNSPECIFIED has the value 0, the same as IME_NULL, which is what an
                // Enter key press reports.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    String url = searchField.getText().toString();
                    if (!UrlHelper.isUrl(url)) {
                        url = "https://www.google.ca/search?q=" + Uri.encode(url);
                        AnalyticsToolbox.sendSignal(getActivity(), "Performed mobile web search", (JSONObject) null);
                    } else {
                        AnalyticsToolbox.sendSignal(getActivity(), "Visited website on mobile", (JSONObject) null);
                    }
                    openInBrowser(v.getContext(), !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ftp://") ? "http://" + url : url);
                }
                // Returning false leaves the default editor action handling in place.
                return false;
            }
        });
        searchField.setOnKeyListener(new View.OnKeyListener() {
			@Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back clears focus when the key is released, and returning false lets the back
                // press carry on as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        searchField.clearFocus();
                    }
                }
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, runs a full rebuild of the results.
                updateResults();
            }
        });
        searchField.requestFocus();
        searchField.setSelectAllOnFocus(true);
        // Hides the toolbar view inside the custom view.
        v.findViewById(R.id.toolbar).setVisibility(View.GONE);
        updateResults();
	}

    @Override
    protected final int getLayoutResId() {
        return R.menu.search;
    }

    /**
     * Orders by name and then by login using String.compareTo, which is case-sensitive: "Zoo"
     * sorts before "apple", and two entries named "Bank" are ordered by login.
     */
    private final Comparator<AssetWrapper> resultComparator = new Comparator<AssetWrapper>() {
        @Override
        public int compare(AssetWrapper lhs, AssetWrapper rhs) {
            int result = lhs.asset.name.compareTo(rhs.asset.name);
            if (result == 0) {
                result = lhs.asset.login.compareTo(rhs.asset.login);
            }
            return result;
        }
    };
}
