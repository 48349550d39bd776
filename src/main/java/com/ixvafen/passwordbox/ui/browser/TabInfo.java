/*
 * Ties a tab id to the view that holds its web view and start page. Both are looked up by id on
 * each call, and toString supplies a display title from the page.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.ui.startpage.StartPageViewLayout;

/**
 * Basic data structure for the tabs in the tab manager
 */
public class TabInfo {

    public final int tabId;
    public View view;
    private Context context;

    public TabInfo(final int tabId, final View view, final Context context) {
        this.tabId = tabId;
        this.view = view;
        this.context = context;
    }

    public final WebView getWebView() {
        return (WebView)this.view.findViewById(R.id.web_view);
    }

    @Override
    public String toString() {
        String t = this.getWebView().getTitle();
        // A missing or empty page title falls back to the localized untitled label.
        if (t == null || t.equals("")) {
            t = this.context.getString(R.string.tag_recent_tabs_untitled);
        }
        return t;
    }

    public final StartPageViewLayout getStartPageLayout() {
        return (StartPageViewLayout) this.view.findViewById(R.id.start_page);
    }

}
