/*
 * Lets the user choose how long until the app auto-locks, either as a dialog or as a full screen.
 * onViewCreated reads the stored time from pref_autolock_time into currentLockTime, and the
 * adapter reads that value to highlight a row. Tapping a different row stores the new time at once
 * through saveAutoLockTime and refreshes the list. Done stores the time again and Cancel does not;
 * both then dismiss the dialog or pop the back stack. The action bar hidden in onCreateView is
 * shown again in onDetach.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.AutoLockManager;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;

import javax.inject.Inject;

public class AutoLockFragment extends PasswordBoxDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Inject
    AutoLockManager autoLockManager;

    private ListView listView;
    /**
     * Lock value of the selected option, package-visible so the adapter can compare it with column
     * 0 of each option. It is -1 when nothing is stored, and then only an option whose value is -1
     * would be highlighted.
     */
    int currentLockTime;
    private AutoLockFragment$AutoLockAdapter adapter;
    /**
     * Optional callback that onDismiss forwards to when it is set; it stays null otherwise.
     */
    DialogInterface.OnDismissListener onDismissListener;

    public AutoLockFragment() {
    }

    public static DialogFragment newInstance(Context context) {
        return (DialogFragment) instantiate(context, AutoLockFragment.class.getName());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // As a dialog, a feature is requested on the dialog's window. As a screen, the activity's
        // action bar is hidden instead, and onDetach reverses that.
        if (this.isDialogShowing()) {
            this.getDialog().requestWindowFeature(1);
        } else {
            this.getActivity().getActionBar().hide();
        }

        return inflater.inflate(R.layout.fragment_autolock, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.autoLockManager.setAutoLockDisplayed(true);
        this.listView = (ListView) view.findViewById(R.id.list);
        this.currentLockTime = this.autoLockManager.preferencesHelper.preferences.getInt("pref_autolock_time", -1);
        this.adapter = new AutoLockFragment$AutoLockAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);
        view.findViewById(R.id.doneButton).setOnClickListener(this);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ActionBar actionBar = this.getActivity().getActionBar();
        // In non-regular contexts the drawer stays unlocked and gets an up button. Otherwise the
        // drawer, the action bar and all menu items are hidden.
        if (LocalContextTools.isNotRegular(this.getActivity())) {
            this.bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.UNLOCK));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        } else {
            this.bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
            actionBar.hide();
            menu.clear();
        }

    }

    @Override
    protected final void setupActionBar(Menu menu, ActionBar actionBar) {
        super.setupActionBar(menu, actionBar);
        this.bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Column 0 of the tapped option is its lock value. Tapping the row that is already
        // selected does nothing, so no save or analytics event is repeated.
        int lockTime = AutoLockManager.autoLockOptions[position][0];
        if (this.currentLockTime != lockTime) {
            this.currentLockTime = lockTime;
            this.saveAutoLockTime();
            this.adapter.notifyDataSetChanged();
        }

    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancelButton) {
            // Cancel keeps whatever the list taps have already saved; only Done saves again.
            ;
        } else if (id == R.id.doneButton) {
            this.saveAutoLockTime();
        }

        if (this.isDialogShowing()) {
            this.getDialog().dismiss();
        } else {
            FragmentUtils.popBackStack(this.getActivity());
        }

    }

    private void saveAutoLockTime() {
        AutoLockManager manager = this.autoLockManager;
        int lockTime = this.currentLockTime;
        // Stores the value with a synchronous commit, records an analytics event carrying the
        // option label, restarts auto-lock through the manager and pops the back stack using the
        // manager's context. An exception at any step is logged and the remaining steps are
        // skipped.
        try {
            manager.preferencesHelper.preferences.edit().putInt("pref_autolock_time", lockTime).commit();
            AnalyticsToolbox.trackEvent(manager.context, "settings_auto_lock_duration", new Props("duration", AutoLockManager.getAutoLockLabel(manager.context)));
            manager.startAutoLock();
            FragmentUtils.popBackStack(manager.context);
        } catch (Exception e) {
            String tag = AutoLockManager.logTag;
            PBLog.logException(e);
        }
    }

    public void onDetach() {
        super.onDetach();
        this.getActivity().getActionBar().show();
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.onDismissListener != null) {
            this.onDismissListener.onDismiss(dialog);
        }

    }
}
