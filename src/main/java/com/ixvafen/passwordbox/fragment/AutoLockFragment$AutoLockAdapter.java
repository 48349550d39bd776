/*
 * Backs the auto-lock choice list. Each list row reads one row of AutoLockManager.autoLockOptions:
 * column 1 is the name, column 3 an optional description, and the row whose column 0 equals the
 * fragment's currentLockTime is highlighted. The fragment calls notifyDataSetChanged after a pick
 * so the highlight moves.
 */
package com.ixvafen.passwordbox.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.AutoLockManager;

 class AutoLockFragment$AutoLockAdapter extends BaseAdapter {

	public int getCount() {
		return AutoLockManager.autoLockOptions.length;
	}

	public Object getItem(int i) {
		// Returns the name's string resource id, boxed, which getView casts back to an int for
		// setText.
		return AutoLockManager.autoLockOptions[i][1];
	}

	public long getItemId(int i) {
		return (long) i;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.item_autolock, null);
		}

		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView description = (TextView) convertView.findViewById(R.id.description);
		name.setText(((Integer) getItem(position)).intValue());
		// A description id of 0 or less means there is none. The view is then set to GONE so the
		// row shrinks, and its text is cleared because a recycled row may still carry an older
		// one.
		if (AutoLockManager.autoLockOptions[position][3] > 0) {
			description.setText(AutoLockManager.autoLockOptions[position][3]);
			description.setVisibility(View.VISIBLE);
		} else {
			description.setText(null);
			description.setVisibility(View.GONE);
		}

		// Both branches set every colour, because a recycled row may still hold the highlight from
		// another position.
		if (fragment.currentLockTime == AutoLockManager.autoLockOptions[position][0]) {
			convertView.setBackgroundColor(fragment.getResources().getColor(R.color.pb_tree_green));
			name.setTextColor(Color.WHITE);
			description.setTextColor(Color.WHITE);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			name.setTextColor(Color.BLACK);
			description.setTextColor(Color.BLACK);
		}

		return convertView;
	}
	final AutoLockFragment fragment;

	 AutoLockFragment$AutoLockAdapter(AutoLockFragment autolockfragment) {
		 super();
		fragment = autolockfragment;
	}

}
