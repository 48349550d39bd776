/*
 * Lists the people a password is shared with, one row per sharee, showing the contact's name and
 * email. The status icon and name color depend on whether the share is confirmed. Row views are
 * recycled through a tag-held holder, and item ids come from each sharee's contact id.
 */
package com.ixvafen.passwordbox.ui.sharepassword;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.Sharee;

import java.util.List;

public class ShareeAdapter extends BaseAdapter {

    private List<Sharee> sharees;
    private Context context;

    public ShareeAdapter(Context context, List<Sharee> sharees) {
        this.context = context;
        this.sharees = sharees;
    }

    @Override
    public int getCount() {
        return sharees.size();
    }

    private Sharee getSharee(int position) {
        return sharees.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getSharee(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the contact id, not the position, so the id follows the contact rather
        // than the row it occupies.
        return getSharee(position).getContact().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Sharee sharee = getSharee(position);
        ViewHolder holder;

        // The three views are inflated and cached only for a new row; recycled rows reuse the
        // holder stored as tag.
        if (convertView == null) {
            convertView  = View.inflate(this.context, R.layout.view_sharee_list_item, null);

            holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.nameView);
            holder.emailView = (TextView)convertView.findViewById(R.id.emailView);
            holder.statusIcon = (ImageView)convertView.findViewById(R.id.statusIcon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(sharee.getContact().getName());
        holder.emailView.setText(sharee.getContact().getEmail());
        // Confirmed sharees get the shared icon and a green name, and unconfirmed ones get the
        // pending icon and a red name. Both are set on every bind, so a recycled row never keeps
        // the previous sharee's state.
        holder.statusIcon.setImageResource(sharee.isConfirmed() ? R.drawable.ic_shared : R.drawable.ic_shared_pending);
        holder.nameView.setTextColor(context.getResources().getColor(sharee.isConfirmed() ? R.color.password_box_green : R.color.shared_pending_red));

        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView emailView;
        ImageView statusIcon;
    }

}
