/*
 * Drives one tab's loading UI from WebView page events. On start it may swap the start page layout
 * for the loading view; on finish it hides the loading view, injects the tab id and, when
 * available, the content scripts, and shows the web view. lastFinishedTime, written on each finish
 * and read on the next start, links the two callbacks, and the WebViewListener hears about both
 * events last.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvafen.passwordbox.ui.startpage.StartPageViewLayout;

public class TabsAdapter$TabWebViewClient extends WebViewClient {
    final TabsAdapter tabsAdapter;
    /**
     * Zero until the first page finishes, so the first load always passes the one-second check.
     */
    private long lastFinishedTime;
    final StartPageViewLayout layout;

    final LinearLayout loadingView;

    final WebViewListener listener;
    final int tabId;

    final WebView webView;

    final ImageView faviconView;

    public TabsAdapter$TabWebViewClient(TabsAdapter tabsAdapter, StartPageViewLayout startPageViewLayout,
                       LinearLayout loadingView, WebViewListener listener, int tabId,
                       WebView webView, ImageView faviconView) {
        super();
        this.tabsAdapter = tabsAdapter;
        this.layout = startPageViewLayout;
        this.loadingView = loadingView;
        this.listener = listener;
        this.tabId = tabId;
        this.webView = webView;
        this.faviconView = faviconView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only show the loading view if the last page finished more than a second ago
        if(System.currentTimeMillis() - lastFinishedTime > 1000) {
            // Example: a page finished at 10 000 ms and a redirect starting at 10 400 ms gives
            // 400, not above 1000, so neither view changes.
            layout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        listener.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        lastFinishedTime = System.currentTimeMillis();
        // Expose the tab id to the page's scripts
        webView.loadUrl("javascript: tab_id=" + tabId + "; console.log('tab_id'+tab_id);");
        // Without pbCommunication only the tab id script is injected.
        if (tabsAdapter.pbCommunication != null) {
            String contentScriptDecorator = tabsAdapter.pbCommunication.getContentScriptAll();
            webView.loadUrl(contentScriptDecorator);
        }
        loadingView.setVisibility(View.GONE);
        faviconView.setImageDrawable(null);
        // While the start page layout is showing, the web view is not made visible over it.
        if (layout.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
        // Reported after the visibility changes and the script injection calls.
        listener.onPageFinished(tabId, webView, url);
    }
}
