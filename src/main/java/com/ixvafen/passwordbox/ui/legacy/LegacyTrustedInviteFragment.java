/*
 * Lets the user pick one contact, or type an email address, to invite as a trusted contact for the
 * legacy feature. A contacts cursor from ContactsHelper feeds a ContactAdapter whose filter
 * queries come back to this fragment's runQuery. After each filter pass the typed text may become
 * the adapter's header. Each selection change updates hasSelection and invalidates the menu, and
 * onPrepareOptionsMenu uses that flag to show the invite item and pick the title. The invite item
 * gathers email addresses, asks the bridge for a bequeath link and pops this screen once the
 * bridge answers.
 */
package com.ixvafen.passwordbox.ui.legacy;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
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
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.exception.PasswordLibraryException;
import com.ixvafen.passwordbox.Constants;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.jsbridge.LegacyBridge;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.model.Contact;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.otto.event.MemberValidationEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.ContactsHelper;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.TextWatcherAdapter;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.ixvafen.passwordbox.ui.sharepassword.ContactAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class LegacyTrustedInviteFragment extends PasswordBoxFragment implements FilterQueryProvider {

    ContactAdapter contactAdapter;

    /**
     * Filled by injection after construction. It is read only inside the invite callback.
     */
    @Inject FreemiumService freemiumService;

    EditText searchField;

    /**
     * Cached result of contactAdapter.hasSelectionOrHeader(), read by onPrepareOptionsMenu and
     * onServiceLevelChanged.
     */
    private boolean hasSelection;

    /**
     * Fragment.instantiate creates the fragment through this public no-argument constructor.
     */
    public LegacyTrustedInviteFragment(){
        super();
        PBLog.d();
    }

    private LegacyBridge bridge;
    private ListView contactList;

    public static Fragment newInstance(Context context) {
        return instantiate(context, LegacyTrustedInviteFragment.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge needs a PasswordBoxApplicationSupport, so any other Application type fails
        // fast with PasswordLibraryException.
        if (!(getActivity().getApplication() instanceof PasswordBoxApplicationSupport)) {
            throw new PasswordLibraryException("Application doesn't implement PasswordApplicationSupport");
        }
        PasswordBoxApplicationSupport application = (PasswordBoxApplicationSupport) getActivity().getApplication();
        bridge = new LegacyBridge(application);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sharee_select_contacts, container, false);

        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactList = (ListView) view.findViewById(R.id.list);
        searchField = (EditText) view.findViewById(R.id.sharee_search_text);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                // Handles the search action, or a key-down event with action id 0 such as an Enter
                // key sends. Either one applies the filter at once and hides the keyboard. Other
                // actions return false and are left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == 0 && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    applyFilter(searchField.getText().toString());
                    InputMethodManager inputManager =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focused = getActivity().getCurrentFocus();
                    if (focused != null) {
                        inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }

        });
        // The filter also runs after every edit, so the list follows the text as it is typed.
        searchField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                applyFilter(s.toString());
            }
        });
        // The first query is unfiltered: a null filter goes straight to ContactsHelper.
        Cursor cursor = queryContacts(null);
        contactAdapter = new ContactAdapter(getActivity(), cursor);
        // Filter requests from the adapter call back into runQuery here.
        contactAdapter.setFilterQueryProvider(this);
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps at most one row selected by toggling off every other selected id before
                // toggling the tapped one. For example, with 5 selected, tapping 9 deselects 5 and
                // selects 9. Tapping 5 when only 5 is selected skips it in the loop, and the final
                // toggle deselects it.
                if (contactAdapter.hasSelectionOrHeader()) {
                    for (long selectedId : contactAdapter.selectedIds) {
                        if (selectedId != id) {
                            contactAdapter.toggleSelection(selectedId);
                        }
                    }
                }
                contactAdapter.toggleSelection(id);
                updateSelectionState();
            }
        });
    }

    /**
     * The typed text becomes the header, a one-off invite address, only when no contact is listed
     * for it and it matches Constants.EMAIL_PATTERN. Filter.filter runs asynchronously, so this is
     * decided once its results are in.
     */
    private void applyFilter(final String text) {
        contactAdapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // the screen may have closed while the contacts were filtered
                if (getActivity() == null) {
                    return;
                }
                // For example, text matching EMAIL_PATTERN with no matching contacts becomes the
                // header. The same text with one matching contact clears the header, and so does
                // non-address text.
                if (count == 0 && Constants.EMAIL_PATTERN.matcher(text).matches()) {
                    contactAdapter.headerText = text;
                } else {
                    contactAdapter.headerText = null;
                }
                contactAdapter.notifyDataSetChanged();
                // Runs after the header changes because the header counts toward
                // hasSelectionOrHeader.
                updateSelectionState();
            }
        });
    }

    /**
     * A typed address alone counts as a selection, so it is enough to show the invite item.
     * invalidateOptionsMenu leads to onPrepareOptionsMenu reading the new flag.
     */
    final void updateSelectionState() {
        hasSelection = contactAdapter.hasSelectionOrHeader();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        // closes the contacts cursor
        if (contactAdapter != null) {
            contactAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        PBLog.d();
        super.onStart();
    }

    @Override
    public void onResume() {
        PBLog.d();
        super.onResume();
    }

    private Cursor queryContacts(String filter) {
        return ContactsHelper.queryContacts(getActivity(), filter);
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        return queryContacts(constraint.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs the bridge's callbacks with this screen's visible lifetime.
        bridge.unregisterCallbacks();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the screen stops, so it does not stay open over the screen shown
        // next.
        InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getActivity().getCurrentFocus();
        if (focused != null) {
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_sharee_choose_contacts, menu);
        // Hides the side drawer while inviting. LegacyFragment shows it again when it builds its
        // own menu.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        // The Up arrow is enabled only when LocalContextTools.isNotRegular is true for the
        // activity.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            final MenuItem next = menu.findItem(R.id.menu_sharee_invite_contacts);
            // The invite item needs both a selection or typed address and an available service.
            // The title switches on the selection alone.
            next.setVisible(hasSelection && serviceLevel.isAvailable());
            final int titleId = hasSelection ? R.string.header_legacy_trusted_invite_contacts_with_selection : R.string.header_legacy_trusted_invite_contacts;
            getActivity().getActionBar().setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final int id = item.getItemId();
        if (id == R.id.menu_sharee_invite_contacts) {
            final List<String> emails = new ArrayList<String>();
            // The typed address is used only when the filtered list is empty and a header exists.
            // It serves as both the name and the email of a one-element list, so exactly one email
            // is added.
            if (contactAdapter.isEmpty() && contactAdapter.hasHeaderText()) {
                for(Sharee sharee: new ArrayList<Sharee>(Collections.singletonList(new Sharee(false, false, new Contact(0L, contactAdapter.headerText, contactAdapter.headerText))))){
                    emails.add(sharee.getContact().getEmail());
                }
            } else {
                // Otherwise the recipient is the contact selected in the list.
                Cursor selected = ContactsHelper.queryContactsByIds(getActivity(), contactAdapter.selectedIds);
                // Adds the email column of each row returned for the selected ids, then closes the
                // cursor after reading.
                while (selected.moveToNext()) {
                    emails.add(selected.getString(selected.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
                }
                selected.close();
            }
            // The handler runs when the bridge answers. Any answer pops this screen, but only a
            // nonzero status records the reward intent and signal and posts MemberValidationEvent
            // through ThreadUtil.post2.
            bridge.createBequeathLink(emails.toArray(new String[0]), new LegacyBridge.CallResultsHandler() {
                @Override
                public void handle(LegacyBridge.CallResults results) {
                    if(results.getStatus() != 0) {
                        freemiumService.sendIntentEvent("assign_digital_heir");
                        AnalyticsToolbox.sendSignal(getActivity(), "Completed a reward task", new Props("intent_name", "assign_digital_heir", "reward_password_count", freemiumService.getRewardAdjustment("use_legacy_locker")));
                        ThreadUtil.post2(new Runnable() {
                            @Override
                            public void run() {
                                bus.post(new MemberValidationEvent());
                            }
                        });
                    }
                    PBLog.d();
                    FragmentUtils.popBackStack(getActivity());
                }
            });
            // The item is reported handled as soon as the request is sent, without waiting for the
            // bridge's answer.
            handled = true;
        }
        return handled;
    }

    @Override
    protected final void onServiceLevelChanged(ServiceLevel newServiceLevel) {
        super.onServiceLevelChanged(newServiceLevel);
        // The menu is rebuilt only when something is selected, because the service level then
        // decides whether the invite item is visible.
        if (hasSelection) {
            getActivity().invalidateOptionsMenu();
        }
    }

}
