package com.ixvafen.passwordbox.ui.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class TabsAdapter$1 extends WebChromeClient {
    final TabsAdapter tabsAdapter;
    final WebViewListener listener;

    public TabsAdapter$1(TabsAdapter tabsAdapter, WebViewListener webViewListener) {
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
