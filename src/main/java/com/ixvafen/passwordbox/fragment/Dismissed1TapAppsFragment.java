/*
 * Lists the installed apps that are both known to SimpleSignatureDAO and marked as dismissed in
 * OverlayDAO. onViewCreated shows a loading layout and starts a background task that checks every
 * installed package against both DAOs. On the UI thread, the task then shows either the list,
 * backed by a DismissedOneTapAppAdapter, or an empty message. The adapter gets the same OverlayDAO
 * and calls back through onAllAppsRemoved, which swaps the list for the empty text.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvafen.autofiller.db.OverlayDAO;
import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.ui.accessibility.DismissedOneTapAppAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The Class Dismissed1TapAppsFragment.
 */
public class Dismissed1TapAppsFragment extends PasswordBoxFragment implements DismissedOneTapAppAdapter.OneTapAppAdapterListener {

    /**
     * The TAG.
     */
    static final String TAG = Dismissed1TapAppsFragment.class.getSimpleName();

    /**
     * The list view.
     */
    ListView listView;

    /**
     * The adapter.
     */
    DismissedOneTapAppAdapter adapter;

    /**
     * The DAO.
     */
    @Inject
    SimpleSignatureDAO signatureDao;

    /**
     * The DAO.
     */
    @Inject
    OverlayDAO overlayDao;

    /**
     * Shown in place of the list when no dismissed apps are found or when all of them have been
     * removed.
     */
    TextView emptyText;

    /**
     * Visible from onViewCreated until the loader finishes.
     */
    RelativeLayout loadingLayout;

    /**
     * New instance.
     *
     * @param context the context
     * @return the fragment
     */
    public static Fragment newInstance(final Context context) {
        return Fragment.instantiate(context, Dismissed1TapAppsFragment.class.getName());
    }

    /**
     * Instantiates a new dismissed 1-tap apps fragment.
     */
    public Dismissed1TapAppsFragment() {
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_curated_apps, container, false);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.listView = (ListView) view.findViewById(R.id.list_curated_apps);

        this.emptyText = (TextView) view.findViewById(R.id.empty_text);
        this.loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        this.loadingLayout.setVisibility(View.VISIBLE);
        // The package scan runs off the UI thread; the views are already found, so onPostExecute
        // can use them.
        new ApplicationsLoader().execute();
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears other screens' items, sets the title and hides the drawer through the bus; up
        // navigation is shown only when LocalContextTools says the activity is not regular.
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        getActivity().getActionBar().setTitle(R.string.list_dismissed_1click_title);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * On all apps removed from the blacklist
     */
    @Override
    public final void onAllAppsRemoved() {
        // Called by the adapter; only visibility changes here, and the adapter stays attached.
        listView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Fills apps in doInBackground and reads it in onPostExecute; AsyncTask runs these two steps
     * in that order, so the field needs no locking.
     */
    private class ApplicationsLoader extends AsyncTask<Void, Void, Void>
    {
        List<ApplicationInfo> apps;

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                // Flag 0 requests basic info for every installed package.
                List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(0);
                apps = new ArrayList<ApplicationInfo>();
                // The overlay DAO is opened before its first query and is later handed to the
                // adapter while still open.
                overlayDao.open();

                for (ApplicationInfo packageInfo : installedApps) {
                    // Both checks must pass; the signature check runs first, and the overlay query
                    // is skipped when it fails.
                    if (signatureDao.isPackageIncluded(packageInfo.packageName) && overlayDao.isApplicationDismissed(packageInfo.packageName)) {
                        apps.add(packageInfo);
                    }
                }

            } catch (Exception e) {
                // Any failure is logged and the task still completes, so apps may then be null or
                // only partly filled.
                PBLog.logFailure();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try {
                loadingLayout.setVisibility(View.GONE);
                // Null means the scan failed before the list was created; a null list and an empty
                // list both show the empty message.
                if (apps == null || apps.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);

                } else {
                    emptyText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter = new DismissedOneTapAppAdapter(getActivity(), overlayDao, apps);
                    adapter.listener = Dismissed1TapAppsFragment.this;
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(adapter);
                }
            } catch (Exception e) {
                // Errors while updating the views are logged rather than thrown out of
                // onPostExecute.
                PBLog.logFailure();
            }
            super.onPostExecute(result);
        }
    }
}
