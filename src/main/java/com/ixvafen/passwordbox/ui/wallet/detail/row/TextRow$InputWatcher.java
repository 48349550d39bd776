/*
 * Relays edits from a TextRow's input. Before each change it passes the text, the replaced count
 * and the inserted count to onTextChanging, and after the change it calls
 * TextRow.handleTextChanged.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.text.Editable;

import com.ixvafen.passwordbox.tools.TextWatcherAdapter;

class TextRow$InputWatcher extends TextWatcherAdapter {
	final TextRow row;

	TextRow$InputWatcher(TextRow row) {
		this.row = row;
	}

	@Override
	public void beforeTextChanged(CharSequence text,
			int start, int count, int after) {
		this.row.onTextChanging(text, count, after);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		TextRow.handleTextChanged(this.row);
	}
}
