/*
 * Forwards a click anywhere on a Row to Row.onEdit, but only while that row's editable flag is
 * set.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.view.View;

class Row$EditClickListener implements View.OnClickListener {
	final Row row;

	Row$EditClickListener(Row row) {
		this.row = row;
	}

	@Override
	public void onClick(View view) {
		if (this.row.editable)
			this.row.onEdit();
	}
}
