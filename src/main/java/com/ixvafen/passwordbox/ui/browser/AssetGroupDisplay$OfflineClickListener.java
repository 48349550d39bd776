package com.ixvafen.passwordbox.ui.browser;

import android.view.View;

import com.ixvafen.passwordbox.otto.event.DisplayNoConnectivityDialogEvent;

/**
 * Posts a DisplayNoConnectivityDialogEvent on the display's Otto bus when the view it is attached
 * to is clicked. Whichever subscriber is registered shows the dialog.
 */
public class AssetGroupDisplay$OfflineClickListener implements View.OnClickListener {
    final AssetGroupDisplay display;

    public AssetGroupDisplay$OfflineClickListener(AssetGroupDisplay display) {
        this.display = display;
    }

    @Override
    public void onClick(View view) {
        this.display.bus.post(new DisplayNoConnectivityDialogEvent());
    }
}
