/*
 * Inflates the confirmation layout and reacts to service level changes: when the level reports
 * disabled, the activity window is switched to resize for the soft keyboard. When the options menu
 * is created, it hides the navigation drawer through the bus, sets the action bar title and
 * enables Up navigation only when LocalContextTools.isNotRegular is true.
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
import android.view.WindowManager;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;

/**
 * Confirmation screen for changing the master password.
 */
public class ConfirmChangeMasterPasswordFragment extends PasswordBoxFragment {

    public static Fragment newInstance(final Context context) {
        return instantiate(context, ConfirmChangeMasterPasswordFragment.class.getName());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Whatever view the superclass returns is ignored; only the layout inflated below is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout
        return inflater.inflate(R.layout.fragment_confirm_change_master_password, container, false);
    }

    @Override
    public final void onServiceLevelChanged(final ServiceLevel serviceLevel) {
        super.onServiceLevelChanged(serviceLevel);
        // Only a disabled level changes the soft input mode; an enabled one leaves the window's
        // current mode as it was.
        if (!serviceLevel.isEnabled()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            );
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The drawer is hidden before the title is set and before the superclass adds its own menu
        // handling.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        getActivity().getActionBar().setTitle(R.string.title_activity_confirm_change_master_password);
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

}
