/*
 * Lets the user add bookmarks from two tabs: one lists the user's assets, and the other takes a
 * title and URL to create a bookmark or edit an existing one. The asset tab hands each row's add
 * or remove back to this fragment through the adapter listener, and the fragment creates or
 * deletes the matching bookmark item with securedItemsService. Every save brackets its work with
 * STARTED and FINISHED progress events on the bus. A finished URL save posts a
 * BookmarkUpdateEvent, which this fragment handles itself by going back while it is visible.
 * Arguments choose add or edit mode, and the adapter stays registered on the bus from
 * onViewCreated until onDestroyView.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.google.gson.Gson;
import com.ixvafen.api.vX.models.Asset;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.proxy.ConnectivityMonitorService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateEvent;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateEvent$State;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateRequestEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$Type;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.preference.DefaultUsername;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.ixvafen.passwordbox.ui.AlertMessage;
import com.ixvafen.passwordbox.ui.ClearableEditText;
import com.ixvafen.passwordbox.ui.startpage.BookmarkAssetAdapter;
import com.ixvafen.passwordbox.ui.startpage.BookmarkAssetAdapter$EditionState;
import com.ixvafen.passwordbox.ui.startpage.BookmarkAssetAdapter$BookmarkAssetListener;
import com.ixvafen.passwordbox.ui.startpage.CustomBookmarkSplitActionBar;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Serves as the click listener for both the URL save button and the split action bar button, as
 * the tab change listener that restyles tab labels, and as the adapter's callback for per-asset
 * add and remove.
 */
public class AddBookmarkTabFragment extends PasswordBoxFragment implements View.OnClickListener, TabHost.OnTabChangeListener, BookmarkAssetAdapter$BookmarkAssetListener {

    /**
     * Supplies the asset list shown in the asset tab when the view is created.
     */
    @Inject
    PBCommunication communication;
    @Inject
    SecuredItemsService securedItemsService;
    @Inject
    DefaultUsername     defaultUsername;

    private TabHost tabHost;

    private StickyListHeadersListView bookmarkListView;
    private TextView assetTabLabel;
    private TextView urlTabLabel;
    private TextView emptyView;
    /**
     * Null whenever there are no assets to list; otherwise it is registered on the bus while the
     * view exists.
     */
    BookmarkAssetAdapter    bookmarkAdapter;


    private ClearableEditText titleField;
    private ClearableEditText urlField;
    private Button saveButton;

    private CustomBookmarkSplitActionBar splitActionBar;

    /**
     * Stays null unless the arguments carry a mode name. Every branch tests only for EDIT, so null
     * behaves like ADD.
     */
    private BookmarkState editionMode;
    /**
     * Set only in EDIT mode; buildBookmarkItem changes this same object in place before it is
     * saved.
     */
    private BookmarkItem editedBookmark;


    /**
     * Passes no arguments, so a fragment made here starts in add mode.
     */
    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, AddBookmarkTabFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is always inflated here; whatever view the superclass returns is ignored.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_bookmark_add_tabs, container, false);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tag must match the one given to the first tab spec in onViewCreated. Any other tag,
        // which here can only be "tab_add_url", bolds the URL label instead.
        if (tabId.equals("tab_add_asset")) {
            assetTabLabel.setTypeface(null, Typeface.BOLD);
            urlTabLabel.setTypeface(null, Typeface.NORMAL);
        } else {
            assetTabLabel.setTypeface(null, Typeface.NORMAL);
            urlTabLabel.setTypeface(null, Typeface.BOLD);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // add tabs
        tabHost = (TabHost) view.findViewById(R.id.bookmark_tabhost);
        // A TabHost found by id, rather than hosted by a TabActivity, needs setup() before tabs
        // can be added.
        tabHost.setup();

        TabHost.TabSpec spec;

        // get asset bookmarks
        spec = tabHost.newTabSpec("tab_add_asset");
        // Each tab inflates its own indicator view so that the two labels can be bolded
        // independently in onTabChanged.
        final View assetTabView = View.inflate(getActivity(), R.layout.custom_tab_layout, null);
        spec.setContent(R.id.bookmark_asset_layout);
        spec.setIndicator(assetTabView);
        assetTabLabel = (TextView) assetTabView.findViewById(R.id.tab_title);
        assetTabLabel.setText(R.string.bookmark_asset_asset_tab_label);
        tabHost.addTab(spec);

        // add url description
        spec = tabHost.newTabSpec("tab_add_url");
        final View urlTabView = View.inflate(getActivity(), R.layout.custom_tab_layout, null);
        spec.setContent(R.id.bookmark_url_layout);
        spec.setIndicator(urlTabView);
        urlTabLabel = (TextView) urlTabView.findViewById(R.id.tab_title);
        urlTabLabel.setText(R.string.bookmark_asset_url_tab_label);
        tabHost.addTab(spec);

        // register to tab change event
        tabHost.setOnTabChangedListener(this);


        // list view
        bookmarkListView = (StickyListHeadersListView) view.findViewById(R.id.bookmark_asset_list_view);
        emptyView = (TextView) view.findViewById(R.id.assets_empty_message);

        // get data
        List<AssetWrapper> assets = communication.getAssets();
        // A null or empty asset list shows the empty message, hides the list, and leaves
        // bookmarkAdapter null, so later adapter calls depend on this branch.
        if ((assets != null) && (!assets.isEmpty())) {
            emptyView.setVisibility(View.GONE);
            // The adapter gets both the assets and the bookmark items currently stored in
            // securedItemsService.
            bookmarkAdapter = new BookmarkAssetAdapter(getActivity(), assets, securedItemsService.getBookmarkItems());
            // Registered so the adapter receives bus events; onDestroyView unregisters it.
            bus.register(bookmarkAdapter);
            // Makes add and remove actions on list rows call onBookmarkAdd and onBookmarkRemove
            // here.
            bookmarkAdapter.listener = this;
            bookmarkListView.setAdapter(bookmarkAdapter);
            bookmarkListView.setOnItemClickListener(bookmarkAdapter);
        } else {
            bookmarkAdapter = null;
            emptyView.setVisibility(View.VISIBLE);
            bookmarkListView.setVisibility(View.GONE);
        }

        titleField = (ClearableEditText) view.findViewById(R.id.bookmark_add_url_title);
        urlField = (ClearableEditText) view.findViewById(R.id.bookmark_add_url_url);
        saveButton = (Button) view.findViewById(R.id.bookmark_add_url_save);
        saveButton.setOnClickListener(this);

        splitActionBar = (CustomBookmarkSplitActionBar)view.findViewById(R.id.custom_bookmark_split_action_bar);
        // Clicks on this bar reach onClick, which tells them apart from the save button by the id
        // splitactionbar_button.
        splitActionBar.setButtonClickListener(this);

        Bundle extras = getArguments();
        String bookmarkUrlEditionMode = null;
        if (extras != null) {
            bookmarkUrlEditionMode = extras.getString("bookmark_url_edition_mode");
        }
        if (bookmarkUrlEditionMode != null) {
            // valueOf throws IllegalArgumentException for any string other than "ADD" or "EDIT".
            editionMode = BookmarkState.valueOf(bookmarkUrlEditionMode);
        }
        // EDIT can only be set when extras is non-null, so reading the id here cannot hit a null
        // Bundle. A missing id falls back to -1.
        if (editionMode == BookmarkState.EDIT) {
            long bookmarkId = extras.getLong("bookmark_id", -1);
            // The stored item must be a BookmarkItem or the cast fails. Its title and URL prefill
            // the URL tab's fields.
            editedBookmark = (BookmarkItem) securedItemsService.getItem(bookmarkId);
            titleField.setText(editedBookmark.getTitle());
            urlField.setText(editedBookmark.getUrl());
        }

        // The asset tab is always selected first, even in EDIT mode. The first addTab already made
        // it current, so TabHost does not fire onTabChanged again, which is why the label is
        // bolded by hand next.
        tabHost.setCurrentTabByTag("tab_add_asset");
        assetTabLabel.setTypeface(null, Typeface.BOLD);
        assetTabLabel.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onViewCreated; nothing was registered when there were no
        // assets.
        if (bookmarkAdapter != null) {
            bus.unregister(bookmarkAdapter);
        }
        tabHost = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the drawer through the bus. Home-as-up is enabled here so that android.R.id.home
        // reaches onOptionsItemSelected.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(R.string.bookmark_choose_title);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setCustomView(null);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home: {
                // The up button acts exactly like back.
                getActivity().onBackPressed();
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Subscribe
    public void handleBookmarkUpdateEvent(BookmarkUpdateEvent bookmarkUpdateEvent) {
        // Goes back only when this fragment is visible and the state is UPDATED or CREATED; any
        // other state is ignored. The URL-tab save paths in onClick post these states once their
        // save callbacks run.
        if (isVisible() && (bookmarkUpdateEvent.state == BookmarkUpdateEvent$State.UPDATED || bookmarkUpdateEvent.state == BookmarkUpdateEvent$State.CREATED)) {
            getActivity().onBackPressed();
        }
    }

    @Override
    final public void onBookmarkAdd(final Context context, final AssetWrapper assetWrapper) {
        // The new bookmark takes its title from the asset name and stores the asset id as a
        // decimal string; no URL is set on it.
        final BookmarkItem item = new BookmarkItem();
        item.setTitle(assetWrapper.asset.name);
        item.setAssetId(Long.toString(assetWrapper.getAssetId()));

        // The FINISHED event in the callback is posted whether the create succeeds or fails.
        bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
        securedItemsService.createItem(item, new SecuredItemsService.OnOperationListener() {
            @Override
            public void onOperationComplete(SecuredItem item, boolean successful) {
                if (!successful) {
                    Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    // On failure the row is rolled back with CANCELED; on success it is marked
                    // ADDED. Both are keyed by the same decimal string stored with setAssetId.
                    bookmarkAdapter.applyEdition(Long.toString(assetWrapper.getAssetId()), BookmarkAssetAdapter$EditionState.CANCELED);
                } else {
                    bookmarkAdapter.applyEdition(Long.toString(assetWrapper.getAssetId()), BookmarkAssetAdapter$EditionState.ADDED);
                }
                bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
                // Asks for a bookmark refresh only after the create has completed.
                bus.post(new BookmarkUpdateRequestEvent());
            }
        });
    }

    @Override
    final public void onBookmarkRemove(final Context context, final AssetWrapper assetWrapper) {
        bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
        // Looks up the stored bookmark for this asset; the result is null when there is none.
        final BookmarkItem item = securedItemsService.getBookmarkAccount(assetWrapper);
        if (item != null) {
            securedItemsService.deleteItem(item, new SecuredItemsService.OnOperationListener() {
                @Override
                public void onOperationComplete(SecuredItem securedItem, boolean successful) {
                    if (!successful) {
                        Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        bookmarkAdapter.applyEdition(item.getAssetId(), BookmarkAssetAdapter$EditionState.CANCELED);
                    } else {
                        bookmarkAdapter.applyEdition(item.getAssetId(), BookmarkAssetAdapter$EditionState.REMOVED);
                    }
                    bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
                }
            });
        } else {
            // With no stored bookmark, nothing is deleted and the adapter is told CANCELED with a
            // null id.
            bookmarkAdapter.applyEdition(null, BookmarkAssetAdapter$EditionState.CANCELED);
        }
        // Posted right after the delete is started, without waiting for its callback.
        bus.post(new BookmarkUpdateRequestEvent());
    }

    @Override
    public void onClick(View clickedView) {
        // The save button is checked before the connectivity test, so it works offline. In add
        // mode it opens the asset screen with a new asset built from the fields and the default
        // username; in EDIT mode it just hides itself.
        if (clickedView.getId() == R.id.bookmark_add_url_save) {
            if (editionMode == BookmarkState.EDIT) {
                saveButton.setVisibility(View.GONE);
            } else {
                final Asset asset = new Asset();
                asset.name = titleField.getText().toString();
                asset.url = urlField.getText().toString();
                asset.login = defaultUsername.getUsername();
                AssetWrapper assetWrapper = new AssetWrapper(asset);
                FragmentUtils.showAsset(getActivity(), assetWrapper, false);
            }
        } else if (!ConnectivityMonitorService.getConnectivityState(getActivity()).connected) {
            Toast.makeText(getActivity(), R.string.no_network_connectivity, Toast.LENGTH_LONG).show();
        } else if (clickedView.getId() == R.id.splitactionbar_button) {
            if (editionMode == BookmarkState.EDIT) {
                // Works on editedBookmark in place. A null result means validation failed and has
                // already shown its message, so nothing is saved.
                final BookmarkItem bookmark = buildBookmarkItem(editedBookmark);
                if (bookmark != null) {
                    bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
                    securedItemsService.saveItem(bookmark, new SecuredItemsService.OnOperationListener() {
                        @Override
                        public void onOperationComplete(SecuredItem item, final boolean successful) {
                            // If the fragment is detached by the time the callback runs, the toast
                            // and both bus posts are skipped.
                            if (getActivity() == null) return;

                            // The toast and bus posts are run on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!successful) {
                                        Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                                    }
                                    bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
                                    // UPDATED is posted even after a failed save, so
                                    // handleBookmarkUpdateEvent still goes back.
                                    bus.post(new BookmarkUpdateEvent(BookmarkUpdateEvent$State.UPDATED));
                                }
                            });
                        }
                    });
                }
            } else {
                final BookmarkItem bookmark = buildBookmarkItem(null);
                if (bookmark != null) {
                    // put this element at the end of the list
                    bookmark.setSortOrder(securedItemsService.getBookmarkLastPosition());
                    bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
                    securedItemsService.createItem(bookmark, new SecuredItemsService.OnOperationListener() {
                        @Override
                        public void onOperationComplete(SecuredItem item, final boolean successful) {
                            if (getActivity() == null) return;

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!successful) {
                                        Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                                    }
                                    bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
                                    bus.post(new BookmarkUpdateEvent(BookmarkUpdateEvent$State.CREATED));
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (bookmarkAdapter != null) {
            // Stores the adapter's assetIds as JSON, using the adapter's setStringType so Gson
            // keeps the generic set type. Nothing is stored when there is no adapter.
            outState.putString("BookmarkAssetListViewAdapter_savedInstance", new Gson().toJson(bookmarkAdapter.assetIds, BookmarkAssetAdapter.setStringType));
        }

    }
    
    /**
     * Checks the fields in order: empty URL or title, then a title shorter than 4 characters, then
     * UrlHelper's URL check. The first failing check shows its message and returns null; for
     * example, title "abc" with a valid URL gets the minimum-characters message. Otherwise it
     * fills the given item, or a new one when passed null, and stamps it with the current time.
     */
    private BookmarkItem buildBookmarkItem(BookmarkItem bookmarkItem) {
        String url = urlField.getText().toString();
        String title = titleField.getText().toString();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            AlertMessage.showMessage(getActivity(), getString(R.string.bookmark_add_url_incorrect_name));
        } else if(title.length()<4) {
            AlertMessage.showMessage(getActivity(), getString(R.string.password_validation_error_min_chars));
        } else if(UrlHelper.isInvalidUrl(url)){
            AlertMessage.showMessage(getActivity(), getString(R.string.password_validation_error_url));
        } else {
            if (bookmarkItem == null) {
                bookmarkItem = new BookmarkItem();
            }
            bookmarkItem.setUrl(url);
            bookmarkItem.setTitle(title);
            bookmarkItem.setLastUpdateDate(new Date());
            return bookmarkItem;
        }
        return null;
    }

    /**
     * These constant names are the only values accepted for the "bookmark_url_edition_mode"
     * argument.
     */
    public enum BookmarkState {
        ADD, EDIT
    }
}
