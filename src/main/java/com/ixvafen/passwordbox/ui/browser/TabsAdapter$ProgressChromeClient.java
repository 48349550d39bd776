/*
 * Passes a tab's load progress, which WebView reports from 0 to 100, on to the WebViewListener
 * after the default WebChromeClient handling runs.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class TabsAdapter$ProgressChromeClient extends WebChromeClient {
    final TabsAdapter tabsAdapter;
    final WebViewListener listener;

    public TabsAdapter$ProgressChromeClient(TabsAdapter tabsAdapter, WebViewListener webViewListener) {
        super();
        this.tabsAdapter = tabsAdapter;
        this.listener = webViewListener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        listener.onProgress(newProgress);
    }

}
