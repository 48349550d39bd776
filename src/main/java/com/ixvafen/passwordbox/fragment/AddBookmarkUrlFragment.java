/*
 * Lets the user create a new bookmark or edit an existing one through a title and URL form. The
 * mode comes from the fragment arguments: EDIT via newEditInstance, or ADD when no mode is
 * present. In EDIT mode the item is loaded from the SecuredItemsService and its fields are
 * prefilled. The split action bar button validates the form with collectBookmark, then asks the
 * service to save or create the item asynchronously, posting a progress-start event on the bus
 * first; the completion listeners report back on the UI thread. An UPDATED bookmark event received
 * while the fragment is visible posts a refresh request and navigates back.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ixvafen.api.vX.models.Asset;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateEvent;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateEvent$State;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateRequestEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$Type;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.preference.DefaultUsername;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.ixvafen.passwordbox.ui.AlertMessage;
import com.ixvafen.passwordbox.ui.ClearableEditText;
import com.ixvafen.passwordbox.ui.startpage.CustomBookmarkSplitActionBar;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Date;

import javax.inject.Inject;

public class AddBookmarkUrlFragment extends PasswordBoxFragment implements
                View.OnClickListener {

    /**
     * Holds a BookmarkState name that is read back with valueOf, so it must match a constant
     * exactly.
     */
    private static final String PARAM_MODE = "bookmark_url_edition_mode";

    private static final String PARAM_ID = "bookmark_id";

    ClearableEditText urlField;

    ClearableEditText titleField;

    /**
     * Set in onCreateView and again in onViewCreated, and falls back to ADD when the arguments
     * carry no mode.
     */
    private AddBookmarkUrlFragment$BookmarkState bookmarkState;

    /**
     * Loaded only in EDIT mode; collectBookmark changes this same instance, which is then passed
     * to saveItem.
     */
    private BookmarkItem bookmark;

    private Button saveButton;

    @Inject
    SecuredItemsService securedItemsService;

    @Inject
    Bus bus;

    @Inject
    DefaultUsername defaultUsername;

    CustomBookmarkSplitActionBar splitActionBar;

    /**
     * Only the id goes into the arguments, so onViewCreated has to fetch the bookmark from the
     * service again.
     */
    public static Fragment newEditInstance(Context context, BookmarkItem bookmark) {
        Bundle args = new Bundle();
        args.putString(PARAM_MODE, AddBookmarkUrlFragment$BookmarkState.EDIT.name());
        args.putLong(PARAM_ID, bookmark.getId());
        return Fragment.instantiate(context, AddBookmarkUrlFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With no arguments or no mode string this picks ADD; a mode string that names no constant
        // makes valueOf throw IllegalArgumentException.
        bookmarkState = getArguments() != null && getArguments().getString(PARAM_MODE) != null ?
                AddBookmarkUrlFragment$BookmarkState.valueOf(getArguments().getString(PARAM_MODE)) : AddBookmarkUrlFragment$BookmarkState.ADD;

        return inflater.inflate(R.layout.add_bookmark_url_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleField = (ClearableEditText) view.findViewById(R.id.add_bookmark_url_title);
        urlField = (ClearableEditText) view.findViewById(R.id.add_bookmark_url_url);

        saveButton = (Button) view.findViewById(R.id.add_bookmark_save);
        saveButton.setOnClickListener(this);

        splitActionBar = (CustomBookmarkSplitActionBar) view.findViewById(R.id.add_bookmark_split_view);
        splitActionBar.setButtonClickListener(this);

        String state = null;
        Bundle args = getArguments();
        if (args != null) {
            state = args.getString(PARAM_MODE);
        }
        if (state != null) {
            bookmarkState = AddBookmarkUrlFragment$BookmarkState.valueOf(state);
        }
        if (bookmarkState == AddBookmarkUrlFragment$BookmarkState.EDIT) {
            long id = args.getLong(PARAM_ID, -1);
            // The id is the one stored by newEditInstance, and the returned item is cast to
            // BookmarkItem before its title and URL prefill the form.
            bookmark = (BookmarkItem) securedItemsService.getItem(id);

            titleField.setText(bookmark.getTitle());
            urlField.setText(bookmark.getUrl());
        }
    }

    @Override
    public void onClick(View v) {
        // Handle the save button below the form
        if (v.getId() == R.id.add_bookmark_save) {
            // In EDIT mode the form button only hides itself; the actual saving goes through the
            // split action bar.
            if(bookmarkState == AddBookmarkUrlFragment$BookmarkState.EDIT){
                // Hide the "save" button
                saveButton.setVisibility(View.GONE);
            }
            else{
                // In ADD mode the current title, URL and default username are wrapped in an asset
                // and passed to FragmentUtils.showAsset, and nothing is saved here.
                Asset asset = new Asset();
                asset.name = titleField.getText().toString();
                asset.url = urlField.getText().toString();
                asset.login = defaultUsername.getUsername();
                AssetWrapper wrapper = new AssetWrapper(asset);
                FragmentUtils.showAsset(getActivity(), wrapper, false);
            }
            return;
        }
        // Handle the split action bar buttons
        if (sessionManager.sessionState != SessionState.ACTIVE) {
            Toast.makeText(getActivity(), R.string.alert_session_expired, Toast.LENGTH_LONG).show();
            return;
        }
        if (v.getId() == R.id.splitactionbar_button) {
            if (bookmarkState == AddBookmarkUrlFragment$BookmarkState.EDIT) {
                // Passing the loaded bookmark makes collectBookmark update that object in place,
                // so the existing item is what saveItem receives.
                BookmarkItem item = collectBookmark(bookmark);
                if (item != null) {
                    bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED,
                            ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
                    securedItemsService.saveItem(item, new AddBookmarkUrlFragment$SaveListener(this));
                }
            } else {
                BookmarkItem item = collectBookmark(null);
                if (item != null) {
                    // The sort order is taken from getBookmarkLastPosition before createItem is
                    // called.
                    item.setSortOrder(securedItemsService.getBookmarkLastPosition());
                    bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED,
                            ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
                    securedItemsService.createItem(item, new AddBookmarkUrlFragment$CreateListener(this));
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only a visible instance reconfigures the action bar: the title is cleared, the custom
        // view is removed, home-as-up is enabled and the drawer is hidden through the bus.
        if (isVisible()) {
            bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setCustomView(null);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Validates the form and copies it into the given item, or into a new BookmarkItem when null.
     * It returns null after showing an alert at the first failed check. For example, title "abc"
     * fails the length check (3 < 4) before the URL is examined.
     */
    private BookmarkItem collectBookmark(BookmarkItem bookmark) {
        String url = urlField.getText().toString();
        String title = titleField.getText().toString();
        // The emptiness check runs first, so the length and URL checks never see blank input.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            AlertMessage.showMessage(getActivity(), getString(R.string.fill_in_needed_fields));
            return null;
        }
        if (title.length() < 4) {
            AlertMessage.showMessage(getActivity(), getString(R.string.title_should_have_more_character));
            return null;
        }

        if (UrlHelper.isInvalidUrl(url)) {
            AlertMessage.showMessage(getActivity(), getString(R.string.invalid_web_address));
            return null;
        }
        if (bookmark == null) {
            bookmark = new BookmarkItem();
        }
        bookmark.setUrl(url);
        bookmark.setTitle(title);
        // The update time is stamped on every successful collection, for both create and edit.
        bookmark.setLastUpdateDate(new Date());
        return bookmark;
    }

    @Subscribe
    public void handleBookmarkUpdateEvent(BookmarkUpdateEvent event){
        if(event.state == BookmarkUpdateEvent$State.UPDATED) {
            // The visibility check stops a hidden instance from going back; a visible one posts a
            // BookmarkUpdateRequestEvent before calling onBackPressed.
            if ( isVisible() ) {
                bus.post(new BookmarkUpdateRequestEvent());
                getActivity().onBackPressed();
            }
        }
    }
}
