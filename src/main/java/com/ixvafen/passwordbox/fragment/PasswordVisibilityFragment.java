/*
 * Shows a two-row list whose adapter starts from the stored visibility flag. A tap saves that
 * row's flag to preferences and copies it into the adapter, then redraws the list so it shows the
 * new choice. It relies on the base class injecting preferences and bus, so super.onViewCreated
 * runs before anything reads them.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.ui.PasswordVisibilityAdapter;

/**
 * Settings screen that chooses whether the account editor shows passwords in clear: row 0 shows
 * them, row 1 hides them. The choice is stored at once under the settings key
 * pref_password_visibility, the one SharedPreferencesHelper.isPasswordVisible() reads.
 */
public class PasswordVisibilityFragment extends PasswordBoxFragment {

    /**
     * Shared by onViewCreated and the click listener, which updates its passwordVisible field on
     * each tap before redrawing.
     */
    private PasswordVisibilityAdapter adapter;

    public static Fragment newInstance(Context context) {
        return instantiate(context, PasswordVisibilityFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_visibility, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new PasswordVisibilityAdapter(view.getContext(), preferences.isPasswordVisible());
        ListView list = (ListView) view.findViewById(R.id.password_visibility_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Each adapter item is the Boolean that row stands for. apply() writes the
                // preference without blocking the click.
                boolean visible = (Boolean) adapter.getItem(position);
                preferences.prefs.edit().putBoolean("pref_password_visibility", visible).apply();
                adapter.passwordVisible = visible;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Posts a HIDE drawer update, then sets the title after the base class has reset the
        // action bar.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        getActivity().getActionBar().setTitle(R.string.password_visibility_title);
    }
}
