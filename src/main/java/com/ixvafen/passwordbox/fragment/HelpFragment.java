/*
 * Lists the help topics and opens the one the user taps. The items table pairs each topic's title
 * string id with its content string id, and the inner HelpAdapter shows one row per pair plus one
 * extra final row. A click on a topic row creates a HelpContentFragment for that pair. It is shown
 * as a dialog when LocalContextTools.isNotRegular holds and added as a fragment otherwise. A click
 * on the final row opens the online help in an external viewer.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;

/**
 * A fragment which displays the help chapters
 */
public class HelpFragment extends PasswordBoxFragment {

    final static String logTag = HelpFragment.class.getSimpleName();

    private ListView listView;
    /**
     * Each row is {title id, content id}; the row order here is both the order of the list and the
     * index a click maps back to.
     */
    final Integer items[][] = {
            {R.string.help_autologin_topic, R.string.help_autologin},
            {R.string.help_device_safe_topic, R.string.help_device_safe},
            {R.string.help_cloud_topic, R.string.help_cloud},
            {R.string.help_adds_topic, R.string.help_ads},
            {R.string.help_support_topic, R.string.help_support},
            {R.string.help_favorites_topic, R.string.help_favorites}
    };


    public static Fragment newInstance(Context context) {
        return instantiate(context, HelpFragment.class.getName());
    }

    /**
     * The public no-argument constructor is what Fragment.instantiate in newInstance relies on to
     * create the fragment by class name.
     */
    public HelpFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.help_listview);
        // The adapter takes its context from the inflated view and uses it only to inflate rows.
        listView.setAdapter(new HelpAdapter(view.getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the extra last row opens the online help
                if (i == items.length) {
                    // ACTION_VIEW with a web URI lets the system choose an app to open the
                    // address.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String url = "https://help.vault.example";
                    intent.setData(Uri.parse(url));
                    // startActivity throws when no app can handle the intent; the catch keeps the
                    // fragment running in that case.
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        PBLog.j();
                    }
                } else {
                    // Both branches pass the same title and content pair; only the way of showing
                    // the topic differs.
                    if (LocalContextTools.isNotRegular(view.getContext())) {
                        DialogFragment dialog = (DialogFragment) HelpContentFragment.newInstance(getActivity(), items[i][0], items[i][1]);
                        FragmentUtils.showDialog(getActivity(), dialog);
                    } else {
                        FragmentUtils.addFragment(getActivity(), HelpContentFragment.newInstance(getActivity(), items[i][0], items[i][1]));
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The null check guards only the clear; the later steps run either way.
        if (menu != null) {
            menu.clear();
        }
        // Hides the drawer while help is shown, then sets the bar title; up navigation is enabled
        // only when isNotRegular holds.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        //setup actionbar
        getActivity().getActionBar().setTitle(R.string.drawer_help);
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * An inner class, so it can read the outer items table; list positions map directly to table
     * rows.
     */
    class HelpAdapter extends BaseAdapter {

        private Context context;

        protected HelpAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One more than the table size, to make room for the online help link row.
            return items.length + 1;
        }

        @Override
        public Object getItem(int i) {
            // For the link row it returns the index as a string; for the other rows it returns the
            // title and content pair array.
            return i == items.length ? Long.toString(i) : items[i];
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since the shown code never modifies the table.
            return i;
        }

        @Override
        public View getView(int i, View existingView, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            // Topic rows get the chapter layout with their title set; the final position gets the
            // link layout, which takes no data here.
            if (i < items.length) {
                // Inflating with a null parent leaves the row's layout params to the ListView.
                view = inflater.inflate(R.layout.list_item_help_chapter, null);
                final TextView title = (TextView)view.findViewById(R.id.title);
                title.setText(items[i][0]);
            } else {
                view = inflater.inflate(R.layout.list_item_help_link, null);
            }
            return view;
        }
    }

}
