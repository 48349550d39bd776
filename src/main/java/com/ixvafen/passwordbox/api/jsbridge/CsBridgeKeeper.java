package com.ixvafen.passwordbox.api.jsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The JavaScript interface of one browser tab: the content script of the page shown in webView
 * reaches the shared bridge through it. Every call is handed on to the bridge as is.
 */
public class CsBridgeKeeper implements JavascriptBridgeInterface {

    public final JavascriptBridgeImpl bridge;
    /**
     * The tab's web view this interface is added to.
     */
    public final WebView webView;

    public CsBridgeKeeper(JavascriptBridgeImpl bridge, WebView webView) {
        this.bridge = bridge;
        this.webView = webView;
    }

    @Override
    @JavascriptInterface
    public void displayTab(String message, String sender) {
        bridge.displayTab(message, sender);
    }

    @Override
    @JavascriptInterface
    public void hideTab() {
        bridge.hideTab();
    }

    @Override
    @JavascriptInterface
    public void fromCs(String param, String callback) {
        bridge.fromCs(param, callback);
    }

    @Override
    @JavascriptInterface
    public void fromFg(String param, String callback) {
        bridge.fromFg(param, callback);
    }

    @Override
    @JavascriptInterface
    public void fromBg(String param, String callback) {
        bridge.fromBg(param, callback);
    }

    @Override
    @JavascriptInterface
    public void toCs(String param, String callback, String type) {
        bridge.toCs(param, callback, type);
    }

    @Override
    @JavascriptInterface
    public void toBg(String param, String callback, String type) {
        bridge.toBg(param, callback, type);
    }

    @Override
    @JavascriptInterface
    public void log(String sender, String message) {
        bridge.log(sender, message);
    }

    @Override
    @JavascriptInterface
    public void breakpoint() {
        bridge.breakpoint();
    }

    @Override
    @JavascriptInterface
    public void debug(String message) {
        bridge.debug(message);
    }

    @Override
    public void removeCallbacksForParent(String parent) {
        bridge.removeCallbacksForParent(parent);
    }

    @Override
    public void logoutFromPasswordBox() {
        bridge.logoutFromPasswordBox();
    }
}
