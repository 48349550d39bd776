/*
 * Removes a tab when its close control is tapped. The position is fixed when the listener is built
 * and passed unchanged to removeTab.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.view.View;

class WebsiteTabPreviewsAdapter$RemoveTabClickListener implements View.OnClickListener {
    final WebsiteTabPreviewsAdapter adapter;
    final int position;

    WebsiteTabPreviewsAdapter$RemoveTabClickListener(WebsiteTabPreviewsAdapter adapter, int position) {
       this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.removeTab(position);
    }
}
