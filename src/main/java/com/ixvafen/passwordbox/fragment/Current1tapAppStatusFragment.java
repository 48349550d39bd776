/*
 * Lists installed applications for managing 1tap. After the layout is inflated, onViewCreated
 * finds the list, empty and loading views, shows the loading layout and starts an
 * ApplicationsLoader. The loader reads signatureDao and overlayDao in the background and later
 * sets adapter and toggles the three views, so the views must be bound and the DAOs injected
 * before it runs. When the options menu is created, it is cleared, the title set and the drawer
 * hidden.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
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
import com.ixvafen.passwordbox.ui.accessibility.OneTapAppAdapter;

import javax.inject.Inject;

public class Current1tapAppStatusFragment extends PasswordBoxFragment {

    static final String TAG = Current1tapAppStatusFragment.class.getSimpleName();
    /**
     * Set by the loader's onPostExecute only when at least one user app was found; otherwise it
     * stays as it was.
     */
    OneTapAppAdapter adapter;
    /**
     * Filled by the Dagger adapter's injectMembers; the loader asks it whether each package is
     * included.
     */
    @Inject
    SimpleSignatureDAO signatureDao;
    @Inject
    OverlayDAO overlayDao;
    TextView emptyView;
    ListView listView;
    RelativeLayout loadingLayout;

    public static Fragment newInstance(final Context context) {
        return instantiate(context, Current1tapAppStatusFragment.class.getName());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Inflate the layout
        return inflater.inflate(R.layout.fragment_1tap_status, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize UI elements
        listView = (ListView) view.findViewById(R.id.listView);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        // The views must be looked up before the loader starts, because its onPostExecute changes
        // their visibility.
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);

        // The loading layout stays visible until the loader's onPostExecute hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        new Current1tapAppStatusFragment$ApplicationsLoader(this).execute();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the superclass call removes any items already in the menu, including ones
        // the superclass added.
        menu.clear();
        getActivity().getActionBar().setTitle(R.string._1tap_manage_apps_title);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        // Up navigation is enabled only when LocalContextTools.isNotRegular reports true for the
        // activity.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
