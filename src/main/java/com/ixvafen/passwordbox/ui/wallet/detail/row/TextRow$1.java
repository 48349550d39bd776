package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.view.KeyEvent;
import android.widget.TextView;

class TextRow$1 implements TextView.OnEditorActionListener {
	final TextRow row;

	TextRow$1(TextRow row) {
		this.row = row;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId,
			KeyEvent event) {
		// Returns false, so the action is not consumed and the default editor handling still runs.
		return false;
	}
}
