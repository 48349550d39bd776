/*
 * Lists sharees in a ListView through ShareeAdapter. newInstance stores the list in the arguments
 * under "Contacts", onViewCreated reads it back under that same key, and onCreateOptionsMenu sets
 * the title, posts an event asking the drawer to hide and in some contexts enables Up.
 */
package com.ixvafen.passwordbox.ui.legacy;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.ui.sharepassword.ShareeAdapter;

import java.util.ArrayList;

/**
 * Lists the people who chose this user as their trusted person, as LegacyFragment fetched them.
 */
public class LegacyTrustingMeFragment extends PasswordBoxFragment {

    /**
     * The sharees travel in the arguments Bundle under "Contacts", so a recreated fragment keeps
     * them.
     */
    public static Fragment newInstance(Context context, ArrayList<Sharee> trustingSharees) {
        Bundle args = new Bundle();
        args.putSerializable("Contacts", trustingSharees);
        // Fragment.instantiate builds the fragment from its class name and sets the arguments,
        // which needs a public no-argument constructor.
        return instantiate(context, LegacyTrustingMeFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_legacy_trusting_me, container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments must return a Bundle here, so the fragment has to be created through
        // newInstance; the key must match the one used there.
        ArrayList<Sharee> sharees = (ArrayList<Sharee>) getArguments().getSerializable("Contacts");
        ListView list = (ListView) view.findViewById(R.id.trusting_list);
        list.setAdapter(new ShareeAdapter(getActivity(), sharees));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Title and drawer state are applied each time the options menu is created for this
        // fragment, not when the view is built.
        getActivity().getActionBar().setTitle(R.string.trusting_me_people);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        // Up is shown only when LocalContextTools.isNotRegular is true for the hosting activity.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
