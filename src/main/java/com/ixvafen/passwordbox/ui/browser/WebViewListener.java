/*
 * Callbacks for page start, page finish with its tab id and WebView, and load progress.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.webkit.WebView;

public interface WebViewListener
{
    void onPageFinished(int tabId, WebView webView, String url);

    void onPageStarted(String url);

    void onProgress(int progress);
}
