package com.ixvafen.passwordbox.ui.browser;

import android.view.View;
import android.widget.AdapterView;

import com.ixvafen.passwordbox.model.Website;

/**
 * Handles taps on a suggested website. It notifies the drawer listener, then drops the picked
 * website from the suggestion adapter's list so it is no longer offered, except for two hard-coded
 * domains, which stay listed.
 */
public class AssetGroupDisplay$SuggestionGridClickListener implements AdapterView.OnItemClickListener {
    final AssetGroupDisplay display;
    final AssetGroupDisplay$DrawerListener listener;

    public AssetGroupDisplay$SuggestionGridClickListener(AssetGroupDisplay display, AssetGroupDisplay$DrawerListener listener) {
        this.display = display;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Website website = (Website) this.display.suggestionGrid.getAdapter().getItem(position);
        if (this.listener != null)
            this.listener.onWebsiteSelected(website);
        SuggestedWebsiteAdapter adapter = (SuggestedWebsiteAdapter) this.display.suggestionGrid.getAdapter();
        // Entries for the two hard-coded domains are kept. For any other website, the first equal
        // entry is removed and the grid is refreshed. Breaking straight after remove stops the
        // for-each loop from touching the list once it has changed.
        if (!("facebook.com".equals(website.getOriginalDomain()))) {
            if ("google.com".equals(website.getOriginalDomain()))
                return;

            for (Website suggestion : adapter.websites) {
                if (suggestion.equals(website)) {
                    adapter.websites.remove(suggestion);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
