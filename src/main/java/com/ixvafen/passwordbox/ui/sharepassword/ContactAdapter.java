/*
 * Shows phone contacts from a cursor as selectable rows, with an optional header row driven by
 * headerText. bindView reads each row's id, name and number from the cursor and draws the row
 * checked or unchecked depending on whether the id is in selectedIds. toggleSelection changes that
 * set and requests a redraw. getCount, getItem, getItemId and getView are overridden so that the
 * header row exists even when the cursor is empty or missing.
 */
package com.ixvafen.passwordbox.ui.sharepassword;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * Custom adapter for loading and showing contacts while sharing passwords
 *
 */
public class ContactAdapter extends CursorAdapter {
    private LayoutInflater inflater;
    /**
     * Holds the contact row ids that are currently selected; bindView checks it to choose icons
     * and background.
     */
    public Set<Long> selectedIds;

    //if != null, show this header as first row
    public String headerText = null;

    public ContactAdapter(Context context, Cursor c) {
        // autoRequery is true, so the adapter requeries when the cursor's content changes.
        super(context, c, true);
        this.inflater = LayoutInflater.from(context);
        this.selectedIds = new HashSet<Long>();
    }

    @Override
    public View newView(Context context,Cursor cursor, ViewGroup parent) {
        return createView(parent);
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_contact_list_item, parent, false);
        ContactAdapter.ViewHolder holder = new ViewHolder();

        holder.nameView = (TextView) view.findViewById(R.id.nameView);
        holder.detailView = (TextView) view.findViewById(R.id.detailView);
        holder.uncheckedIcon = (ImageView) view.findViewById(R.id.uncheckedIcon);
        holder.checkedIcon = (ImageView) view.findViewById(R.id.checkedIcon);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) view.getTag();

        // The Phone _ID column is the selection key, so an id passed to toggleSelection maps back
        // to this row.
        long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
        boolean checked = selectedIds.contains(id);

        holder.nameView.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
        holder.detailView.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

        holder.checkedIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
        holder.uncheckedIcon.setVisibility(checked ? View.GONE : View.VISIBLE);

        // Selected rows get a light grey background, and all others are transparent.
        view.setBackgroundColor(context.getResources().getColor(checked ? R.color.light_grey : android.R.color.transparent));
    }

    public final void toggleSelection(long id) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }

        // Redraws the list so that bindView reapplies icons and background for the changed id.
        notifyDataSetChanged();
    }

    public final boolean hasSelectionOrHeader() {
        return headerText != null || !selectedIds.isEmpty();
    }

    public final boolean hasHeaderText () {
        return headerText != null;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // With no cursor rows, a set header still yields one row so it can be shown. Otherwise the
        // cursor count is returned unchanged.
        if (count == 0) {
            count = headerText != null ? 1 : 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // When the cursor is null or cannot reach this position and a header is set, the header
        // text stands in as the item. getItemId returns -100 in the same case.
        return (getCursor() == null || !getCursor().moveToPosition(position)) && headerText != null ? headerText : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return (getCursor() == null || !getCursor().moveToPosition(position)) && headerText != null ? -100 : super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Position 0 becomes the header whenever headerText is set. A new row is inflated each
        // time instead of being recycled, and it is shown checked, with the header text in both
        // text views.
        if (position == 0 && headerText != null) {
            view = createView(parent);
            ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) view.getTag();
            holder.detailView.setText(headerText);
            holder.uncheckedIcon.setVisibility(View.GONE);
            holder.checkedIcon.setVisibility(View.VISIBLE);
            holder.nameView.setText(headerText);
        } else {
            view = super.getView(position, convertView, parent);
        }

        return view;
    }

    @Override
    public boolean isEmpty() {
        return headerText == null ? super.isEmpty() : true;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView detailView;
        ImageView uncheckedIcon;
        ImageView checkedIcon;
    }
}
