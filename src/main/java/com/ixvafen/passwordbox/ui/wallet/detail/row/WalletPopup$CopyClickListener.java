/*
 * Copy entry of WalletPopup: puts the row's text on the clipboard, shows a short confirmation
 * toast and closes the popup.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.toolbox.GeneralContextTools;

class WalletPopup$CopyClickListener implements View.OnClickListener {
    final Row row;
    final Context context;
    final WalletPopup popup;

    WalletPopup$CopyClickListener(WalletPopup popup, Context context, Row row) {
        this.popup = popup;
        this.context = context;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        // getText returns format(value), so the copied text matches what the row displays rather
        // than the raw value.
        GeneralContextTools.copyToClipboard(this.context, (CharSequence) this.row.getText());
        Toast.makeText(this.context, R.string.item_details_copied, Toast.LENGTH_SHORT).show();
        this.popup.dismiss();
    }
}
