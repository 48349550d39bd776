/*
 * Row that stores a key chosen from a fixed set of options. setOptions splits a LinkedHashMap into
 * parallel key and label lists, and format maps the stored key to its label. onEdit shows a
 * single-choice dialog of the labels and stores the key that matches the choice.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.ixvafen.passwordbox.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListRow extends Row
{
    /**
     * Same order and size as values, so position i in both lists is one option.
     */
    List<String> keys;
    private List<String> values;
    private ListAdapter adapter;

    @Override
    protected final String format(final Object newValue) 
    {
        String key = (String)newValue;

        boolean hasOptions = keys != null && values != null;
        if (!hasOptions) 
        {
            return "";
        }
        int i = keys.indexOf(key);
        // With options {"a" -> "Alpha"}, the key "a" shows as "Alpha". An unknown key, or no
        // options at all, shows as an empty string.
        return i == -1 ? "" : this.values.get(i);
    }

    public ListRow(final Context context)
    {
        super(context);
    }

    public ListRow(final Context context, final AttributeSet attrs) 
    {
        super(context, attrs);
    }

    @TargetApi(11)
    public ListRow(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onEdit() 
    {
        super.onEdit();

        // No dialog opens until setOptions has built the adapter.
        if (adapter != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The current value's option starts checked (none for a value not offered).
            builder.setSingleChoiceItems(adapter, keys.indexOf(value), new ListRow.ListClickListener());
            builder.show();
        }
    }

    /**
     * @param items LinkedHashMap
     * with key = actual value (what the row stores)
     * and value = presentation value (what the item will be displayed as)
     */
    public final void setOptions(final LinkedHashMap<String, String> items) 
    {
        // The lists follow the map's insertion order, which becomes the order in the dialog. A
        // null map throws NullPointerException.
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (Map.Entry<String, String> item : items.entrySet()) 
        {
            String key = item.getKey();
            String value = item.getValue();
            keys.add(key);
            values.add(value);
        }

        if (keys.size() != values.size()) 
        {
            throw new IllegalArgumentException();
        }
        this.keys = keys;
        this.values = values;
        // The adapter lists the labels, and its positions line up with keys.
        adapter = new ArrayAdapter<String>(getContext(), R.layout.view_list_item, values);
    }

    private class ListClickListener implements DialogInterface.OnClickListener 
    {
        public void onClick(DialogInterface dialog, int which) 
        {
            // which is the clicked position in the label list, so the key at the same index is
            // stored.
            String selectedKey = keys.get(which);
            setValue(selectedKey);

            dialog.dismiss();
        }
    }
}
