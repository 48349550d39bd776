/*
 * Lists the apps whose overlay was dismissed, showing each one's icon and label, and lets the user
 * re-enable an app by tapping it. A tap opens a confirm dialog. Confirming removes the app from
 * the list, opens the DAO and calls undismissOverlay with the app's package name. It then
 * refreshes the rows and, once the list is empty, notifies the listener. The list passed to the
 * constructor is the adapter's own data and is changed in place, so the caller's list loses the
 * same entries.
 */
package com.ixvafen.passwordbox.ui.accessibility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.autofiller.db.OverlayDAO;
import com.ixvafen.passwordbox.R;

import java.util.List;

public class DismissedOneTapAppAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    List<ApplicationInfo> applications;
    private Context context;
    private final PackageManager packageManager;
    /**
     * Optional and assigned directly by the host; it is only called when a dialog confirmation
     * removes the last remaining app.
     */
    public OneTapAppAdapterListener listener;
    OverlayDAO overlayDao;

    public DismissedOneTapAppAdapter(Context context, OverlayDAO dao, List<ApplicationInfo> applications) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.applications = applications;
        this.overlayDao = dao;

    }

    /**
     * Callback for the moment the confirm dialog empties the list.
     */
    public interface OneTapAppAdapterListener {
        public void onAllAppsRemoved();
    }

    @Override
    public int getCount() {
        return applications.size();

    }

    @Override
    public Object getItem(int i) {
        return applications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift down after each removal.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup vg) {

        final Holder holder;
        getItemViewType(position);
        // A row is inflated when there is no recycled view, or when the recycled view carries no
        // Holder tag.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_dismissed_app, null);
            holder = new Holder();
            holder.icon = (ImageView) view.findViewById(R.id.ic);
            holder.label = (TextView) view.findViewById(R.id.label);
        } else {
            holder = (Holder) view.getTag();
        }
        // The icon and label are loaded through PackageManager each time a row is bound.
        holder.icon.setImageDrawable(applications.get(position).loadIcon(packageManager));
        holder.label.setText(applications.get(position).loadLabel(packageManager));

        return view;
    }

    static class Holder {
        ImageView icon;
        TextView label;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
        // The title is the string resource with the app's label formatted into it.
        alertDialog.setTitle(String.format(view.getContext().getString(R.string.one_tap_app_re_enable), applications.get(position).loadLabel(packageManager)));
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //remove app from overlay exception list
                ApplicationInfo check = applications.remove(position);
                // The DAO is opened before the undismiss write.
                overlayDao.open();
                overlayDao.undismissOverlay(check.packageName);
                notifyDataSetChanged();
                // The listener only fires when this confirmation leaves the list with zero
                // entries.
                if (applications.size() == 0) {
                    if (listener != null) {
                        listener.onAllAppsRemoved();
                    }
                }
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();

    }
}
