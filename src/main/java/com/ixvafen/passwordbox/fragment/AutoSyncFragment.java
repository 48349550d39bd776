/*
 * Screen that sends the user a link for setting up automatic sync. onViewCreated wires the
 * sendSyncLink view. A click asks MailBridge to send the link when the service level is full,
 * passing a listener that shows a toast on success; otherwise it shows the opt-disable toast.
 * onCreateOptionsMenu sets the action bar title and hides the drawer.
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
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.jsbridge.MailBridge;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;

import javax.inject.Inject;

public class AutoSyncFragment extends PasswordBoxFragment implements View.OnClickListener {

    @Inject
    MailBridge mailBridge;

    private View view;

    public AutoSyncFragment() {
    }

    public static Fragment newInstance(Context context) {
        return instantiate(context, AutoSyncFragment.class.getName());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auto_sync, container, false);
    }

    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.view = rootView.findViewById(R.id.sendSyncLink);
        this.view.setOnClickListener(this);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.getActivity().getActionBar().setTitle(R.string.settings_option_autosync_enable);
        this.bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        // Up navigation is offered only outside regular contexts.
        if (LocalContextTools.isNotRegular(this.getActivity())) {
            this.getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    public void onClick(View view) {
        // The clicked view is passed along so that the listener can show its toast with that
        // view's context once the request completes.
        if (this.serviceLevel.isFullService()) {
            this.mailBridge.sendSyncLink(new AutoSyncFragment$SyncLinkEmailListener(this, view));
        } else {
            Toast.makeText(this.getActivity(), R.string.opt_disable, Toast.LENGTH_LONG).show();
        }

    }
}
