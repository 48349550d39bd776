/*
 * Sets up the action bar for search screens whenever the options menu is built. The menu is
 * cleared and rebuilt from the subclass's resource, the title is blanked and a SHOW drawer event
 * is posted on the bus. The shared search layout is then installed as the action bar's custom
 * view. That view is handed to the subclass's hook last, once it is attached.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;

public abstract class AbstractSearchActionBarFragment extends PasswordBoxFragment {
    /**
     * The returned id is passed to MenuInflater.inflate, so it must name a menu resource.
     */
    protected abstract int getLayoutResId();

    /**
     * Receives the freshly inflated search layout after it is set as the custom view and enabled.
     */
    protected abstract void onCustomViewCreated(View view);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing drops any items already in the menu, so only this fragment's resource remains.
        if (menu != null)
            menu.clear();
        inflater.inflate(getLayoutResId(), menu);
        getActivity().getActionBar().setTitle("");
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.SHOW));
        // Makes the custom view fill the action bar, aligned left and centred vertically.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL
        );
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.search_layout, null);
        getActivity().getActionBar().setCustomView(customView, params);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        onCustomViewCreated(customView);
    }
}
