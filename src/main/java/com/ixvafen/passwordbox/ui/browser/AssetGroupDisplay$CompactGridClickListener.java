package com.ixvafen.passwordbox.ui.browser;

import android.view.View;
import android.widget.AdapterView;

import com.ixvafen.passwordbox.model.Website;

/**
 * Forwards a tap in the compact grid to the drawer listener. It passes on the Website at that
 * position, read from the display's suggestionAdapter.
 */
public class AssetGroupDisplay$CompactGridClickListener implements AdapterView.OnItemClickListener {
    final AssetGroupDisplay display;
    final AssetGroupDisplay$DrawerListener listener;

    public AssetGroupDisplay$CompactGridClickListener(AssetGroupDisplay display, AssetGroupDisplay$DrawerListener listener) {
        this.display = display;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast runs before the listener check, so suggestionAdapter must hold Website items
        // even when no listener is set.
        Website website = (Website) this.display.suggestionAdapter.getItem(position);
        if (this.listener != null)
            this.listener.onWebsiteSelected(website);
    }
}
