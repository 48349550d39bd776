/*
 * Base dialog fragment that links every subclass to the shared event bus and the action bar.
 * onViewCreated injects the object graph into the fragment, which fills the bus and any subclass
 * fields, then enables the options menu and may announce the drawer item. onResume and onPause
 * register and unregister both the fragment and a private subscriber on the bus. The private
 * subscriber tracks the current service level and forwards each change to onServiceLevelChanged.
 * onCreateOptionsMenu applies the common action bar setup.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.api.proxy.ServiceManager;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Base class for Dialog Fragments
 */
public class PasswordBoxDialogFragment extends DialogFragment {
    @Inject
    public Bus bus;
    /**
     * Built in onCreate and registered alongside this fragment in onResume; the same instance must
     * be passed to unregister in onPause.
     */
    private Object busSubscriber;

    /**
     * Holds JS_BRIDGE until the first ServiceLevelEvent arrives while registered; events posted
     * while the fragment is paused are not received.
     */
    public ServiceLevel serviceLevel = ServiceLevel.JS_BRIDGE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busSubscriber = new Object() {

            @Subscribe
            public void handleServiceLevelEvent(ServiceManager.ServiceLevelEvent evt) {
                new StringBuilder("Received current service level change: ").append(evt.serviceLevel.name());
                PBLog.d();
                // The field is updated before the hook runs, so overrides can read either the
                // argument or serviceLevel.
                serviceLevel = evt.serviceLevel;
                onServiceLevelChanged(evt.serviceLevel);
            }
        };
    }

    // Called when the current service level changes; subclasses may override
    protected void onServiceLevelChanged(ServiceLevel newLevel) {}

    @Override
    public void onResume() {
        String.format("onResume() fragment %s", this);
        PBLog.d();
        super.onResume();
        // bus is set in onViewCreated, which the lifecycle runs before onResume, so it is non-null
        // here when the fragment has a view. Registering this as well lets subclasses declare
        // their own Subscribe methods.
        bus.register(busSubscriber);
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume, so the fragment receives no events while paused.
        bus.unregister(busSubscriber);
        bus.unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PasswordBoxApplicationSupport pb = (PasswordBoxApplicationSupport) getActivity().getApplicationContext();
        // Injection uses the runtime class of the fragment, so subclass fields are filled too; it
        // must run before anything uses bus.
        pb.getObjectGraph().inject(this);
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The event is posted only when it reports a matching drawer item.
        UpdateDrawerEvent event = new UpdateDrawerEvent(this);
        if (event.hasDrawerItem())
            bus.post(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        setupActionBar(menu, getActivity().getActionBar());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called from onCreateOptionsMenu; subclasses can override it to change the shared logo, up
     * button and custom view settings.
     */
    protected void setupActionBar(Menu menu, ActionBar actionBar) {
        actionBar.setLogo(R.drawable.logo);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setDisplayShowCustomEnabled(false);
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        getActivity().getActionBar().setCustomView(null);
    }

    /**
     * A null dialog means the fragment was added as a regular fragment rather than shown as a
     * dialog; subclasses use this to decide where titles go.
     */
    public final boolean isDialogShowing() {
        return getDialog() != null;
    }
}
