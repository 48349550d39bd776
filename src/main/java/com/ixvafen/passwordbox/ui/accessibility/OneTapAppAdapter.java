/*
 * Presents two groups of installed apps as one list: primary apps first, then secondary apps. The
 * constructor sorts each group by label, ignoring case. Positions below primaryApps.size() map to
 * primary entries, and the rest are offset into the secondary list. The view type follows the same
 * split, so secondary rows get a lighter label color. Each row shows the app's icon, its stored
 * label and a check mark when the item is flagged. Tapping a row saves its package name in shared
 * preferences under pref_last_global_visited_application, then shows OverlayFeedbackWindow.
 */
package com.ixvafen.passwordbox.ui.accessibility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.autofiller.OverlayFeedbackWindow;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import java.util.Collections;
import java.util.List;

/**
 * Custom list adapter with holder pattern for smooth scrolling
 */
public class OneTapAppAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private List<InstalledApp> primaryApps;
    private List<InstalledApp> secondaryApps;

    private Context context;
    private final PackageManager packageManager;
    private LayoutInflater inflater;

    public OneTapAppAdapter(final Context context, List<InstalledApp> primaryApps, List<InstalledApp> secondaryApps) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.primaryApps = primaryApps;
        this.secondaryApps = secondaryApps;
        this.packageManager = context.getPackageManager();

        // The caller's lists are sorted in place using InstalledApp.compareTo.
        Collections.sort(this.primaryApps);
        Collections.sort(this.secondaryApps);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 primary and 2 secondary apps, positions 0 to 2 give type 1 (primary) and
        // positions 3 to 4 give type 0 (secondary).
        return position >= primaryApps.size() ? 0 : 1;
    }

    @Override
    public int getCount() {
        return primaryApps.size() + secondaryApps.size();
    }

    @Override
    public Object getItem(int i) {
        // In the 3 primary plus 2 secondary example, position 4 maps to secondaryApps.get(4 - 3),
        // which is index 1.
        if (i >= primaryApps.size())
            return secondaryApps.get(i - primaryApps.size());
        else {
            return primaryApps.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Count of different layouts
        return 2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup vg) {
        final ViewHolder viewHolder;
        // A fresh row and holder are created when there is nothing to recycle or the recycled view
        // has no holder tag.
        if (view == null || view.getTag() == null) {
            viewHolder = new ViewHolder(this);
            view = inflater.inflate(R.layout.list_item_choose_app, null);

            viewHolder.iconView = (ImageView) view.findViewById(R.id.ic);
            viewHolder.labelView = (TextView) view.findViewById(R.id.label);
            viewHolder.checkView = (ImageView) view.findViewById(R.id.check);

            // Storing the holder lets recycled rows skip the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        InstalledApp installedApp = (InstalledApp) getItem(position);
        viewHolder.iconView.setImageDrawable(installedApp.applicationInfo.loadIcon(packageManager));
        viewHolder.labelView.setText(installedApp.label);

        // Both branches are needed because rows are recycled; without clearing, a check mark from
        // an earlier item would stay visible.
        if (installedApp.checked) {
            viewHolder.checkView.setImageResource(R.drawable.ic_accept);
        } else {
            viewHolder.checkView.setImageDrawable(null);
        }

        if (getItemViewType(position) == 0) {
            // Secondary apps get a faded text color
            viewHolder.labelView.setTextColor(context.getResources().getColor(R.color.text_lightgrey));
        } else {
            // Primary rows must reset the color explicitly, since a recycled row may have come
            // from a faded secondary row.
            viewHolder.labelView.setTextColor(context.getResources().getColor(R.color.text_color));
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

        // Store the clicked app as the last global visited application
        SharedPreferencesHelper preferencesHelper = new SharedPreferencesHelper(view.getContext());
        String value = ((InstalledApp) getItem(position)).applicationInfo.packageName;
        // commit writes synchronously and returns only after the value is saved, which happens
        // before the feedback window below is shown.
        preferencesHelper.prefs
                .edit()
                .putString("pref_last_global_visited_application", value)
                .commit();

        OverlayFeedbackWindow.show(view.getContext());

    }

    /**
     * List item holder pattern for smooth scrolling
     */
    static class ViewHolder {
        final OneTapAppAdapter owner;
        ImageView iconView;
        TextView labelView;
        ImageView checkView;

        private ViewHolder(OneTapAppAdapter listAdapter) {
            this.owner = listAdapter;
        }
    }

    /**
     * Single data item
     */
    public static class InstalledApp implements Comparable {
        /**
         * Drives the check mark shown in getView.
         */
        boolean checked;
        ApplicationInfo applicationInfo;
        String label;

        public InstalledApp(ApplicationInfo applicationInfo, boolean checked, String label) {
            this.checked = checked;
            this.applicationInfo = applicationInfo;
            this.label = label;
        }


        @Override
        public int compareTo(Object o) {
            InstalledApp inApp = (InstalledApp) o;

            // Compares lower-cased labels, so "apple" sorts before "Zoom". A null label in either
            // item throws NullPointerException during sorting.
            return this.label.toLowerCase().compareTo(inApp.label.toLowerCase());
        }
    }
}
