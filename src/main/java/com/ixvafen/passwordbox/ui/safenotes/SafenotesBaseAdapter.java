package com.ixvafen.passwordbox.ui.safenotes;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;

import java.util.List;

/**
 * Base of the safe-note adapters: one entry per note, in the order of the list given; subclasses
 * build the views.
 */
public abstract class SafenotesBaseAdapter extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater inflater;
    private final List<SafeNoteItem> safenotes;

    public SafenotesBaseAdapter(Context context, List<SafeNoteItem> safenotes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.safenotes = safenotes;
    }

    @Override
    public int getCount() {
        return safenotes.size();
    }

    public SafeNoteItem getItemAt(int position) {
        return safenotes.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The note's id.
     */
    @Override
    public long getItemId(int position) {
        return getItemAt(position).getId();
    }
}
