/*
 * Lets the user keep a list of usernames for the signed-in account and mark one of them as the
 * default. A footer row with a text field appends names, list clicks toggle the checked row, and
 * the inner adapter holds both the list and the selected index. The adapter is rebuilt from stored
 * data on each onResume and written back through DefaultUsername and the preferences on each
 * onPause, so edits live only in memory between those two calls. The session state that arrives
 * over the bus decides whether stored names are loaded at all.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.preference.DefaultUsername;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.toolbox.GeneralContextTools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The Class DefaultUsernameFragment.
 */
@SuppressWarnings("RedundantFieldInitialization")
public class DefaultUsernameFragment extends PasswordBoxFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = DefaultUsernameFragment.class.getSimpleName();

    /**
     * The username input.
     */
    private EditText usernameInput = null;

    /**
     * The list view.
     */
    private ListView listView = null;

    /**
     * The footer.
     */
    private View footer = null;

    /**
     * The inflater.
     */
    LayoutInflater inflater = null;

    /**
     * The username adapter.
     */
    UsernameAdapter adapter;

    /**
     * Reads and writes the stored username list, keyed by the account email, and holds a cached
     * default that this screen clears whenever the selection changes.
     */
    @Inject
    DefaultUsername defaultUsername;

    /**
     * Supplies the account email that keys the stored list and becomes the only entry when nothing
     * is stored.
     */
    @Inject
    SessionManager sessionManager;

    /**
     * Last state posted on the bus; it stays null until an event arrives, and the adapter loads
     * stored names only when it equals ACTIVE.
     */
    SessionState sessionState;

    /**
     * New instance.
     *
     * @param context the context
     * @return the fragment
     */
    public static Fragment newInstance(final Context context) {
        // Fragment.instantiate builds the fragment through its no-argument constructor and passes
        // no arguments bundle.
        return Fragment.instantiate(context, DefaultUsernameFragment.class.getName());
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_default_username, container, false);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.listView = (ListView) view.findViewById(R.id.list_default_username);
        this.inflater = LayoutInflater.from(getActivity());
        this.footer = this.inflater.inflate(R.layout.row_default_username_footer, null);
        // The footer comes after every username row, so its list position equals the adapter's
        // count, which onItemClick uses to ignore it.
        this.listView.addFooterView(this.footer);
        this.listView.setFooterDividersEnabled(true);
        // Row clicks go to onItemClick below; the adapter itself is only set in onResume.
        this.listView.setOnItemClickListener(this);

        this.usernameInput = (EditText) this.footer.findViewById(R.id.username_input);
        this.usernameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /* (non-Javadoc)
             * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
             */
            @Override
            public boolean onEditorAction(TextView editText, int actionId, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key and IME_ACTION_DONE covers the keyboard's Done
                // button; other actions add nothing but are still consumed.
                if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // A hardware Enter reports a key-down and a key-up, each in its own call;
                    // accepting only a null event or a key-down adds the name once per press.
                    if ((keyEvent == null) || (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                        final String text = editText.getText().toString();
                        // Blank input is dropped; the text is not trimmed and duplicates are not
                        // checked, so a string of spaces or a repeated name is still added.
                        if (!text.equalsIgnoreCase("")) {
                            // Appends at the end and selects the new entry: with two names the new
                            // one lands at index 2 and selectedPosition becomes 2.
                            DefaultUsernameFragment.this.adapter.usernames.add(DefaultUsernameFragment.this.adapter.usernames.size(), text);
                            DefaultUsernameFragment.this.adapter.selectedPosition = DefaultUsernameFragment.this.adapter.usernames.size() - 1;
                            // Redraws every row so the check mark moves off the previously
                            // selected name.
                            DefaultUsernameFragment.this.adapter.notifyDataSetInvalidated();
                            editText.setText(null);
                            editText.clearFocus();
                            GeneralContextTools.hideKeyboard(getActivity());
                        }
                    }
                }
                // Returning true consumes the action for every action id, so the keyboard's own
                // handling for it does not run.
                return true;

            }
        });
        // A click on the field itself also commits non-empty text, with the same append-and-select
        // steps as the editor action.
        this.usernameInput.setOnClickListener(new View.OnClickListener() {

            /* (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                if ((v instanceof TextView) && !((TextView) v).getText().toString().equalsIgnoreCase("")) {
                    final TextView editText = (TextView) v;
                    final String text = editText.getText().toString();
                    if (!text.equalsIgnoreCase("")) {
                        DefaultUsernameFragment.this.adapter.usernames.add(DefaultUsernameFragment.this.adapter.usernames.size(), text);

                        DefaultUsernameFragment.this.adapter.selectedPosition = DefaultUsernameFragment.this.adapter.usernames.size() - 1;

                        DefaultUsernameFragment.this.adapter.notifyDataSetInvalidated();
                        editText.setText(null);
                        editText.clearFocus();
                        GeneralContextTools.hideKeyboard(getActivity());
                    }
                }
            }
        });
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter on each resume re-reads the saved index, the account email and the
        // stored list, so any in-memory state that was not saved is discarded.
        this.adapter = new UsernameAdapter(this);
        this.listView.setAdapter(this.adapter);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Persists the list and the selection whenever the screen leaves the foreground; nothing
        // else here calls saveSelectedUsername.
        this.adapter.saveSelectedUsername();
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other screens, hides the drawer through the bus and sets this
        // screen's title.
        menu.clear();
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        getActivity().getActionBar().setTitle(R.string.default_username_title);
        // Up navigation is shown only when LocalContextTools reports that the activity is not
        // regular.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The footer row is not a username and is not selectable.
        if (position >= this.adapter.getCount()) {
            return;
        }
        // Clicking the checked row clears the selection to -1, so no default is chosen; clicking
        // any other row moves the check to it.
        if (position == this.adapter.selectedPosition) {
            this.adapter.selectedPosition = -1;
        }
        else {
            this.adapter.selectedPosition = position;
        }

        this.adapter.notifyDataSetInvalidated();

        this.preferences.getSelectedUsernameIndex();
        // The cached default is dropped because the selection it came from has just changed.
        defaultUsername.cachedUsername = null;
        this.adapter.notifyDataSetInvalidated();
    }

    /**
     * Handle session state.
     */
    @Subscribe
    public void handleSessionState(final SessionState event) {
        // The state is only stored here; it takes effect the next time the adapter is built in
        // onResume.
        this.sessionState = event;
    }

    /**
     * The Class UsernameAdapter.
     */
    class UsernameAdapter extends BaseAdapter {

        /**
         * The usernames.
         */
        ArrayList<String> usernames;

        /**
         * The selected position.
         */
        int selectedPosition = -1;

        /**
         * The current username.
         */
        String currentUsername;

        /**
         * Back reference used to reach the injected services, the preferences and the inflater.
         */
        final DefaultUsernameFragment fragment;

        /**
         * Instantiates a new username adapter.
         */
        public UsernameAdapter(final DefaultUsernameFragment fragment) {
            super();
            this.fragment = fragment;
            // The saved index is read first and kept only when a stored list loads; the fallback
            // below replaces it.
            this.selectedPosition = this.fragment.preferences.getSelectedUsernameIndex();
            this.currentUsername = this.fragment.sessionManager.getAccountEmail();

            // Stored names are read only for a known account in an active session; otherwise, or
            // when nothing is stored, usernames stays null and the fallback runs.
            if ((this.currentUsername != null) && (this.fragment.sessionState == SessionState.ACTIVE)) {
                this.usernames = this.fragment.defaultUsername.loadUsernames(this.currentUsername);
            }
            // Fallback: start over with just the account email, or an empty list if there is none,
            // and reset the saved account username, saved index and cached default. With an email,
            // that single entry is selected (index 0); without one, nothing is selected (-1).
            if (this.usernames == null) {
                this.usernames = new ArrayList<String>();
                if (this.currentUsername != null) {
                    this.usernames.add(this.currentUsername);
                }

                this.fragment.preferences.setAccountUsername(null);
                this.fragment.preferences.setSelectedUsernameIndex(-1);
                this.selectedPosition = this.usernames.isEmpty() ? -1 : 0;
                this.fragment.defaultUsername.cachedUsername = null;
            }
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // Counts only usernames; the footer row is added by the ListView and is not part of
            // this count.
            return (this.usernames == null) ? 0 : this.usernames.size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int index) {
            return (this.usernames == null) ? null : this.usernames.get(index);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int index) {
            return (this.usernames == null) ? 0 : this.usernames.get(index).hashCode();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int index, View row, ViewGroup container) {
            ItemHolder holder = null;

            if (row == null) {
                // Rows are inflated once and then reused; the holder stored in the tag saves the
                // view lookups on later binds.
                row = this.fragment.inflater.inflate(R.layout.row_default_username, null);
                holder = new ItemHolder();
                holder.title = (TextView) row.findViewById(R.id.title);
                holder.checkIcon = (ImageView) row.findViewById(R.id.check_icon);
                row.setTag(holder);
            }
            else {
                holder = (ItemHolder) row.getTag();
            }

            holder.title.setText(this.usernames.get(index));
            // Both branches set the icon visibility and the background because a recycled row may
            // still show the selected state of the name it displayed before.
            if (this.selectedPosition == index) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                row.setBackgroundResource(R.drawable.app_item_bg_selected);
            }
            else {
                holder.checkIcon.setVisibility(View.GONE);
                row.setBackgroundDrawable(null);
            }

            return row;
        }

        /**
         * Save selected username.
         */
        public void saveSelectedUsername() {
            // Saves the index before the list; a failure is logged and swallowed so onPause still
            // finishes, and if saveUsernames throws, the index has already been saved.
            try {
                this.fragment.preferences.setSelectedUsernameIndex(this.selectedPosition);
                this.fragment.defaultUsername.saveUsernames(this.currentUsername, this.usernames);
            } catch (Exception e) {
                PBLog.logException(e);
            }
        }

        /**
         * The Class ItemHolder.
         */
        class ItemHolder {

            /**
             * The title.
             */
            TextView title;

            /**
             * The check icon.
             */
            ImageView checkIcon;
        }
    }
}
