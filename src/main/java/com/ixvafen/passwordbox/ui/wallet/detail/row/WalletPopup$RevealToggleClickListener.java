/*
 * Reveal or hide entry of WalletPopup: it switches the row to the opposite of its state at click
 * time, then closes the popup.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.view.View;

class WalletPopup$RevealToggleClickListener implements View.OnClickListener {
	final RevealableRow row;
	final WalletPopup popup;

	WalletPopup$RevealToggleClickListener(WalletPopup popup, RevealableRow row) {
		this.popup = popup;
		this.row = row;
	}

	@Override
	public void onClick(View view) {
		if (this.row.isRevealed())
			this.row.hide();
		else
			this.row.reveal();
		// The popup's label was chosen when the popup was built and is not updated here.
		this.popup.dismiss();
	}
}
