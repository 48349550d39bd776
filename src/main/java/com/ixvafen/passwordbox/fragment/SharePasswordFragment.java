/*
 * Lets the user pick phone contacts, or type a number, to share one asset with. The asset arrives
 * in the arguments bundle. The view lists contacts from a cursor that the search box re-filters as
 * the text changes, and taps toggle selections in ContactAdapter. canShare is recomputed after
 * every selection or filter and enables the share button and the menu item. Either one calls
 * createShareLink, which builds Sharee objects and hands them to SharePasswordService, then opens
 * the share-edit screen on success or shows a toast on failure. The class works both as a dialog
 * and embedded, which it checks through isDialogShowing.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.Constants;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.SharePasswordService;
import com.ixvafen.passwordbox.model.Contact;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.ContactsHelper;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ViewHelper;
import com.ixvafen.passwordbox.ui.sharepassword.ContactAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class SharePasswordFragment extends PasswordBoxDialogFragment implements
    TextWatcher, AdapterView.OnItemClickListener, FilterQueryProvider,
    TextView.OnEditorActionListener {

    /**
     * Filled by the injection adapter before use; onDestroyView unregisters its callbacks.
     */
    @Inject
    SharePasswordService sharePasswordService;

    /**
     * Created in onViewCreated. Its selectedIds and headerText decide who receives the share.
     */
    ContactAdapter contactAdapter;
    AssetWrapper asset;
    /**
     * Cached copy of contactAdapter.hasSelectionOrHeader, which onPrepareOptionsMenu reads to set
     * the menu item's visibility and the title.
     */
    private boolean canShare;
    private Button shareButton;
    private TextView messageView;
    private ListView contactsList;
    private EditText searchInput;

    public static SharePasswordFragment newInstance(AssetWrapper asset) {
        final SharePasswordFragment fragment = new SharePasswordFragment();
        final Bundle args = new Bundle();
        // Stored under the same "asset" key that onCreate reads back.
        args.putSerializable("asset", asset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asset = (AssetWrapper) getArguments().getSerializable("asset");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragment;
        if (isDialogShowing()) {
            ViewHelper.styleDialog(getDialog());
            fragment = inflater.inflate(R.layout.fragment_share_password, container, false);
        } else {
            fragment = inflater.inflate(R.layout.fragment_share_password, container, false);
        }
        return fragment;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // find all views
        searchInput = (EditText) view.findViewById(R.id.fragment_share_password_input);
        contactsList = (ListView) view.findViewById(R.id.fragment_share_password_list);
        messageView = (TextView) view.findViewById(R.id.fragment_share_password_message);
        shareButton = (Button) view.findViewById(R.id.fragment_share_password_button);

        // The button may be absent from the layout, in which case only the menu item starts
        // sharing. It starts disabled until updateShareButton finds a selection or header text.
        if (shareButton != null) {
            shareButton.setEnabled(false);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats the enable check, so a click with nothing selected and no typed
                    // number does nothing.
                    if ((contactAdapter.selectedIds.size() > 0) || contactAdapter.hasHeaderText()) {
                        createShareLink();
                    }
                }
            });
        }
        // create and prep message
        final String assetLabel = this.asset.asset.name;
        final String fullTitle = getString(R.string.share_password_message, assetLabel);
        final int style = android.graphics.Typeface.BOLD;
        // The bold span covers the first place the label appears in the formatted string. For
        // example, if the label starts at index 6 and is 4 characters long, the span runs from 6
        // to 10.
        final int assetStart = fullTitle.indexOf(assetLabel);
        final SpannableStringBuilder message = new SpannableStringBuilder(fullTitle);
        final StyleSpan span = new StyleSpan(style);
        message.setSpan(span, assetStart, assetStart + assetLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        messageView.setText(message);
        // create and set ListView
        final Cursor cursor = queryContacts(null);
        contactAdapter = new ContactAdapter(getActivity(), cursor);
        contactAdapter.setFilterQueryProvider(this);
        contactsList.setAdapter(contactAdapter);
        contactsList.setOnItemClickListener(this);
        // listen to input
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        // Detaches the service callbacks and the adapter's cursor before the view is torn down.
        sharePasswordService.unregisterCallbacks();
        if (contactAdapter != null) {
            contactAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    private Cursor queryContacts(final String filter) {
        return ContactsHelper.queryContacts(getActivity(), filter);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The id is the row id from the adapter, which is the same kind of value selectedIds holds
        // and loadSharees later queries by.
        contactAdapter.toggleSelection(id);
        updateShareButton();
    }

    private void updateShareButton() {
        // invalidateOptionsMenu below makes the framework call onPrepareOptionsMenu again, and
        // that method reads this value.
        canShare = contactAdapter.hasSelectionOrHeader();
        if (shareButton != null) {
            shareButton.setEnabled(canShare);
        }
        final Activity activity = getActivity();
        activity.invalidateOptionsMenu();
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
        // Handles the keyboard search action and also a hardware Enter key, which arrives as
        // IME_NULL with a key event. Only the ACTION_DOWN half is acted on, so one press filters
        // once.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            applyFilter(searchInput.getText());
            // close virtual keyboard
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            final View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
            // Returning true consumes the action so the EditText does not handle it further.
            return true;
        }
        return false;
    }

    private void applyFilter(final Editable filter) {
        final String text = filter.toString();
        // Filtering runs asynchronously through runQuery, and the listener is called afterwards
        // with the number of matching rows.
        contactAdapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(final int count) {
                // the screen may have closed while the contacts were filtered
                if (getActivity() == null) {
                    return;
                }
                // A typed number becomes the header entry only when no contact matches and the
                // text fits SHAREE_ADDRESS_PATTERN. Any match, or text that does not fit, clears
                // it, so header text from an earlier search never survives a new one.
                if (count == 0 && Constants.SHAREE_ADDRESS_PATTERN.matcher(text).matches()) {
                    contactAdapter.headerText = text;
                } else {
                    contactAdapter.headerText = null;
                }
                contactAdapter.notifyDataSetChanged();
                updateShareButton();
            }
        });
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Every edit re-filters, so typing and the search action both end up in applyFilter.
        applyFilter(s);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { /* unused, but required */ }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { /* unused, but required */ }

    @Override
    public Cursor runQuery(final CharSequence constraint) {
        // Called by the adapter's filter for each filter request, and returns a fresh cursor for
        // the constraint text.
        return queryContacts(constraint.toString());
    }

    private List<Sharee> loadSharees(final Set<Long> numbers) {
        final ArrayList<Sharee> sharees = new ArrayList<>();
        // Builds one Sharee per returned row, named by display name and addressed by phone number;
        // the cursor is closed after the loop.
        final Cursor cursor = ContactsHelper.queryContactsByIds(getActivity(), numbers);
        while (cursor.moveToNext()) {
            final String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            final Contact contact = new Contact(0, name, number);
            final Sharee sharee = new Sharee(false, false, contact);
            sharees.add(sharee);
        }
        cursor.close();
        return sharees;
    }

    @Override
    public void onStop() {
        super.onStop();
        // close virtual keyboard
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // When embedded, the screen adds its share menu item, hides the drawer through the bus and
        // titles the action bar. As a dialog, only the dialog title is set.
        if (!isDialogShowing()) {
            inflater.inflate(R.menu.share_password, menu);
            bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
            // set action bar title
            getActivity().getActionBar().setTitle(R.string.share_password_message_title);
        } else {
            getDialog().setTitle(R.string.share_password_message_title);
        }
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // As a dialog the menu item is never inflated, so findItem would find nothing; returning
        // early avoids touching it.
        if (menu == null) {
            return;
        }
        if (isDialogShowing()) {
            return;
        }
        final MenuItem phone = menu.findItem(R.id.menu_share_password);
        phone.setVisible(canShare);
        final Activity activity = getActivity();
        final ActionBar actionBar = activity.getActionBar();
        // The title switches to the send text while a recipient is chosen. For example, after the
        // first contact tap canShare becomes true and the title changes.
        actionBar.setTitle(canShare ? R.string.share_password_message_send : R.string.share_password_message_title);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.menu_share_password) {
            handled = true;
            createShareLink();
        }
        return handled;
    }

    final void createShareLink() {
        final List<Sharee> sharees;
        // The typed number is used only when the filtered list is empty and header text exists;
        // otherwise the selected contacts are loaded.
        if (contactAdapter.isEmpty() && contactAdapter.hasHeaderText()) {
            final String number = contactAdapter.headerText;
            // The typed number also serves as the display name, because no contact record backs
            // it.
            final Contact contact = new Contact(0, number, number);
            final Sharee sharee = new Sharee(false, false, contact);
            sharees = new ArrayList<>();
            sharees.add(sharee);
        } else {
            sharees = loadSharees(contactAdapter.selectedIds);
        }
        sharePasswordService.createShareLink(asset, sharees, new SharePasswordService.CreateShareLinkListener() {
            @Override
            public void onResult(final boolean shareLinkCreated) {
                new StringBuilder("onCreateShareLink handler called with ").append(shareLinkCreated).append(".");
                PBLog.d();
                // On success, a dialog is dismissed before the edit screen opens with the same
                // sharees. On failure, the fragment stays open so the user can try again.
                if (shareLinkCreated) {
                    if (isDialogShowing()) {
                        getDialog().dismiss();
                    }
                    FragmentUtils.showSharePasswordEdit(getActivity(), asset, sharees, false);
                } else {
                    Toast.makeText(getActivity(), R.string.share_password_message_failure, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
