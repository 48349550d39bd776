/*
 * Receives the BrowserTab that WebsiteTabPreviewsAdapter.removeTab has just taken out.
 */
package com.ixvafen.passwordbox.ui.browser;

import com.ixvafen.passwordbox.model.BrowserTab;

public abstract interface WebsiteTabPreviewsAdapter$WebsiteTabPreviewListener {
        void onTabRemoved(BrowserTab tab);
}
