package com.ixvafen.passwordbox.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;

/**
 * The hidden WebView that runs the background page of the JavaScript bridge. The page reaches the
 * native side through the JavaScript interface {@value #JAVASCRIPT_INTERFACE_NAME} (toBg, toCs,
 * fromFg, fromBg, fromCs, displayTab, hideTab, log, breakpoint, debug).
 */
public class WebViewBackground extends WebView {

    /**
     * Name of the bridge object in the page's window.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "PasswordBoxBridge";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewBackground(Context context, JavascriptBridgeImpl bridge) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // The page is a bundled file (file:///android_asset/) that loads its scripts from the
        // assets and calls the backend.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        addJavascriptInterface(bridge, JAVASCRIPT_INTERFACE_NAME);
    }
}
