/*
 * While the row is editable, a click focuses the row's input and then asks the input method
 * service to show the soft keyboard for it. Focus comes first because the keyboard is shown for
 * the focused view.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TextRow$ShowKeyboardClickListener implements View.OnClickListener {
	final TextRow row;

	TextRow$ShowKeyboardClickListener(TextRow row) {
		this.row = row;
	}

	@Override
	public void onClick(View view) {
		if (this.row.editable) {
			this.row.input.requestFocus();
			((InputMethodManager) this.row.getContext().getSystemService(
					"input_method")).showSoftInput(this.row.input, 0);
		}
	}
}
