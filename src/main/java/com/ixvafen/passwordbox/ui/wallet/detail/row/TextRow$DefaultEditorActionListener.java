/*
 * Editor action listener for a TextRow that never consumes the action: returning false lets the
 * editor's default handling run.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.view.KeyEvent;
import android.widget.TextView;

class TextRow$DefaultEditorActionListener implements TextView.OnEditorActionListener {
	final TextRow row;

	TextRow$DefaultEditorActionListener(TextRow row) {
		this.row = row;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId,
			KeyEvent event) {
		return false;
	}
}
