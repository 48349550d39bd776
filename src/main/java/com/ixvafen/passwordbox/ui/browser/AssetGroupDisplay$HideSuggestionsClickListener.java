/*
 * Tapping the hide control turns suggestions off, refreshes the suggestion area and then notifies
 * the display's drawer listener.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.view.View;

public class AssetGroupDisplay$HideSuggestionsClickListener implements View.OnClickListener {
    final AssetGroupDisplay display;

    public AssetGroupDisplay$HideSuggestionsClickListener(AssetGroupDisplay display) {
        this.display = display;
    }

    @Override
    public void onClick(View view) {
        // Persist first, so refreshSuggestions already sees suggestions disabled.
        this.display.setSuggestionsEnabled(false);
        this.display.refreshSuggestions();
        // Notified last, so the listener sees the display already refreshed.
        this.display.drawerListener.onSuggestionsHidden();
    }
}
