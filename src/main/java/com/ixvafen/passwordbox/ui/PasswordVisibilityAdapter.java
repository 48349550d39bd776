/*
 * List adapter with two fixed rows: password shown at position 0 and hidden at position 1, each
 * item being the boolean position == 0. getView highlights the row that matches passwordVisible
 * with a blue background, white text and the check mark. The other row gets a transparent
 * background and black text. Changing the public passwordVisible field changes which row is
 * highlighted the next time views are built.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

public class PasswordVisibilityAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    public boolean passwordVisible;

    public PasswordVisibilityAdapter(Context context, boolean showPassword) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.passwordVisible = showPassword;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return position == 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view keeps its previous row's styling, so both branches below set every
            // property to overwrite it.
            convertView = inflater.inflate(R.layout.view_password_visibility_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.name);
        View markView = convertView.findViewById(R.id.selected_icon);
        if (position == 0) {
            textView.setText(R.string.password_shown);
        } else {
            textView.setText(R.string.password_hidden);
        }
        // For example, with passwordVisible false only position 1, the hidden row, is highlighted.
        if ((passwordVisible && position == 0) || (!passwordVisible && position == 1)) {
            markView.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.general_blue));
            textView.setTextColor(Color.WHITE);
        } else {
            markView.setVisibility(View.GONE);
            convertView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(Color.BLACK);
        }
        return convertView;
    }
}
