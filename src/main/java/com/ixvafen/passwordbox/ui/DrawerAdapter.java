package com.ixvafen.passwordbox.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.event.AssetCountUpdatedEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Rows of the navigation drawer, in the order of the drawer positions UpdateDrawerEvent uses:
 * my passwords, browser, safe notes, wallet, generator, digital legacy, settings, and the debug
 * menu in debuggable builds. The first row shows the number of saved passwords. The adapter
 * follows the bus: a REFRESH_SELECTED_ITEM event marks its row as the selected one, and an
 * AssetCountUpdatedEvent updates the count.
 */
public class DrawerAdapter extends BaseAdapter {
    private final Activity activity;
    private final String[] titles;
    private int totalAssetCount;
    private int selectedPosition = -1;

    public DrawerAdapter(Activity activity, int totalAssetCount, Bus bus) {
        this.activity = activity;
        this.totalAssetCount = totalAssetCount;
        String[] items = activity.getResources().getStringArray(R.array.drawer_items);
        boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The last item, the debug menu, is listed only in debuggable builds.
        if (debuggable) {
            titles = items;
        } else {
            titles = new String[items.length - 1];
            System.arraycopy(items, 0, titles, 0, titles.length);
        }
        bus.register(this);
    }

    @Subscribe
    public void handleUpdateDrawerEvent(UpdateDrawerEvent event) {
        if (event.state == UpdateDrawerEvent.State.REFRESH_SELECTED_ITEM && event.hasDrawerItem()) {
            selectedPosition = event.drawerItemIndex;
            notifyDataSetChanged();
        }
    }

    @Subscribe
    public void handleAssetCountUpdatedEvent(AssetCountUpdatedEvent event) {
        totalAssetCount = event.count;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.list_item_drawer, parent, false);
        TextView titleView = (TextView) view.findViewById(R.id.drawer_item_title);
        TextView countView = (TextView) view.findViewById(R.id.drawer_item_count);
        titleView.setText(titles[position]);
        if (position == 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(totalAssetCount));
        } else {
            countView.setVisibility(View.GONE);
        }
        view.setBackgroundResource(position == selectedPosition ? R.color.drawer_item_selected : android.R.color.transparent);
        return view;
    }
}
