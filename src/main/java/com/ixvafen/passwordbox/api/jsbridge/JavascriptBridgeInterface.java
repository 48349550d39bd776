/*
 * Declares the calls a WebView page can make into native code to move messages between the content
 * script, foreground and background parts, plus logging and debugging. Only methods marked
 * @JavascriptInterface are reachable from JavaScript, so the last two are callable from native
 * code only.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import android.webkit.JavascriptInterface;

public interface JavascriptBridgeInterface {
    @JavascriptInterface
    void displayTab(final String message, final String sender);

    @JavascriptInterface
    void hideTab();

    @JavascriptInterface
    void fromCs(String param, String callback);

    @JavascriptInterface
    void fromFg(String param, String callback);

    @JavascriptInterface
    void fromBg(String param, String callback);

    @JavascriptInterface
    void toCs(String param, String callback, String type);

    @JavascriptInterface
    void toBg(String param, String callback, String type);

    @JavascriptInterface
    void log(String sender, String message);

    @JavascriptInterface
    void breakpoint();

    @JavascriptInterface
    public void debug(final String message);

    void removeCallbacksForParent(String parent);

    void logoutFromPasswordBox();
}
