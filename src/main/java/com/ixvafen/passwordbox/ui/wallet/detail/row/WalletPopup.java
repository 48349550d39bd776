/*
 * Popup with the actions for one detail row. It has a reveal or hide entry only for a
 * RevealableRow, and a copy entry only when the row's canCopy returns true. An entry that does not
 * apply is hidden. Each entry's listener closes the popup after it acts.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

public class WalletPopup extends PopupWindow {
    public Row row;

    public WalletPopup(Context context, Row row) {
        super(context);
        this.row = row;
        View contentView = View.inflate(context, R.layout.view_wallet_detail_popup, null);
        this.setContentView(contentView);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        View revealContainer = contentView.findViewById(R.id.reveal_container);
        View copyContainer = contentView.findViewById(R.id.copy_container);
        TextView revealText = (TextView) contentView.findViewById(R.id.reveal_text);
        if (row instanceof RevealableRow) {
            RevealableRow revealableRow = (RevealableRow) row;
            // The label follows the row's state when the popup is built and is not refreshed while
            // the popup is open.
            if (revealableRow.isRevealed()) {
                revealText.setText(R.string.hide);
            } else {
                revealText.setText(R.string.reveal);
            }

            revealContainer.setOnClickListener(new WalletPopup$RevealToggleClickListener(this, revealableRow));
        } else {
            revealContainer.setVisibility(View.GONE);
        }

        // Row.canCopy returns true unless a subclass overrides it, so most rows get the copy
        // entry.
        if (row.canCopy()) {
            copyContainer.setOnClickListener(new WalletPopup$CopyClickListener(this, context, row));
        } else {
            copyContainer.setVisibility(View.GONE);
        }

    }
}
