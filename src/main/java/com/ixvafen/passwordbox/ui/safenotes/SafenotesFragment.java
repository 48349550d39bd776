/*
 * Lists the user's safe notes through a new SafenotesListAdapter over
 * securedItemsService.getItems(SafeNoteItem.class), rebuilt on each resume and on each
 * SecuredItemsUpdatedEvent. A tapped row opens SafenoteDetailFragment read-only for that row's id,
 * on the back stack; the add action opens it with id -1.
 */
package com.ixvafen.passwordbox.ui.safenotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.event.SecuredItemsUpdatedEvent;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * The safe-notes screen (drawer row 2): the user's safe notes as a list. A tap opens the note; the
 * menu's add item opens a new one.
 */
public class SafenotesFragment extends PasswordBoxFragment {

    /**
     * Source of the notes; refresh asks it for the SafeNoteItem entries each time rather than
     * keeping them.
     */
    @Inject
    SecuredItemsService securedItemsService;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_safenotes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.safenotes_list);
        // With zero notes the ListView shows the safenotes_empty view in its place.
        listView.setEmptyView(view.findViewById(R.id.safenotes_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // id is the item id the adapter reports for the row; newInstanceById opens the
                // note in read mode.
                FragmentUtils.addFragmentToBackStack(getActivity(), SafenoteDetailFragment.newInstanceById(id));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.safenotes, menu);
        getActivity().getActionBar().setTitle(R.string.app_name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_safenote) {
            // No id: the detail screen opens in CREATE.
            FragmentUtils.addFragment(getActivity(), SafenoteDetailFragment.newInstance(-1, false));
            // Returning true marks the add action as handled, so it goes no further.
            return true;
        }
        // Every other menu item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so notes changed meanwhile are shown.
        refresh();
    }

    @Subscribe
    public void handleSecuredItemsUpdatedEvent(SecuredItemsUpdatedEvent event) {
        // The event's content is not read: any update reloads the whole list.
        refresh();
    }

    private void refresh() {
        // A new adapter replaces the old one each time, with the notes fetched again from the
        // service.
        listView.setAdapter(new SafenotesListAdapter(getActivity(), securedItemsService.getItems(SafeNoteItem.class)));
    }
}
