/*
 * Shows an indeterminate progress dialog as soon as its view exists and starts a background task
 * that sets a clear-history preference flag and posts a clear request on the bus. The task later
 * dismisses progressDialog, a package-visible field it reads directly, so the dialog must be built
 * here before the task is executed. When the options menu is created, the fragment hides the
 * drawer through the bus and sets the action bar title.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;

/**
 * This class deals with removing all PasswordBox history associated with its web browser.
 */
public class ClearBrowserHistoryFragment extends PasswordBoxFragment {

    static final String TAG = ClearBrowserHistoryFragment.class.getSimpleName();

    // UI elements
    ProgressDialog progressDialog;

    /**
     * Built through Fragment.instantiate by class name with no arguments bundle.
     */
    public static Fragment newInstance(final Context context) {
        return instantiate(context, ClearBrowserHistoryFragment.class.getName());
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final
    Bundle savedInstanceState) {
        // Inflate the layout
        return inflater.inflate(R.layout.dialog_progress, container, false);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);

        // Setup progress dialog
        progressDialog.setMessage(getString(R.string.progress_clearing_history));
        progressDialog.setTitle(R.string.history);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before execute() so it is already on screen when the task's
        // onPostExecute dismisses it, directly or after a delay.
        progressDialog.show();

        // Start task in background
        new ClearBrowserHistoryFragment$ClearHistoryTask(this).execute();

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        // The instanceof check is false only when getActivity() returns null, which skips the
        // title call.
        if (getActivity() instanceof Activity) {
            getActivity().getActionBar().setTitle(R.string.title_activity_browser_history);
        }
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
