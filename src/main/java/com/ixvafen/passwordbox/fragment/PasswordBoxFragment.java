package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.api.proxy.ServiceManager;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Base class for plain (non-dialog) fragments, the twin of PasswordBoxDialogFragment: injects
 * itself once its view is created, and is registered on the bus (with a subscriber that tracks
 * the service level) only while resumed.
 */
public class PasswordBoxFragment extends Fragment {
    @Inject
    public Bus bus;
    @Inject
    public SessionManager sessionManager;
    /**
     * Subclasses name the preferences helper in four ways; all four hold the same injected helper.
     */
    @Inject
    public SharedPreferencesHelper preferences;
    @Inject
    public SharedPreferencesHelper preferencesHelper;
    @Inject
    public SharedPreferencesHelper sharedPreferencesHelper;
    @Inject
    public SharedPreferencesHelper settings;
    private Object busSubscriber;

    /**
     * This stays JS_BRIDGE until the first ServiceLevelEvent is received while the fragment is
     * resumed.
     */
    public ServiceLevel serviceLevel = ServiceLevel.JS_BRIDGE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busSubscriber = new Object() {

            @Subscribe
            public void handleServiceLevelEvent(ServiceManager.ServiceLevelEvent evt) {
                serviceLevel = evt.serviceLevel;
                onServiceLevelChanged(evt.serviceLevel);
            }
        };
    }

    // Called when the current service level changes; subclasses may override
    protected void onServiceLevelChanged(ServiceLevel newLevel) {}

    @Override
    public void onResume() {
        super.onResume();
        bus.register(busSubscriber);
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(busSubscriber);
        bus.unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PasswordBoxApplicationSupport pb = (PasswordBoxApplicationSupport) getActivity().getApplicationContext();
        // Injection happens before super.onViewCreated, so the fields are set before any subclass
        // code that runs after its own super call.
        pb.getObjectGraph().inject(this);
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The drawer update is posted only when this fragment has a drawer item.
        UpdateDrawerEvent event = new UpdateDrawerEvent(this);
        if (event.hasDrawerItem())
            bus.post(event);
    }

    /**
     * Takes off what the screen shown before put on the action bar (its custom view, the hidden
     * home of an edited item, its logo, and on a screen of the drawer its up state: home opens the
     * drawer there), as PasswordBoxDialogFragment does; subclasses then set up their own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setCustomView(null);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(R.drawable.logo);
        if (new UpdateDrawerEvent(this).hasDrawerItem()) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }
}
