/*
 * Two-way bridge between native code and a hidden background WebView page loaded from the app's
 * assets. The constructor loads that page; when it finishes loading, queued runnables run, a
 * logout handler is registered and a READY state event goes on the bus. Native code sends messages
 * with nativeToBg, which stores the callback in callbackMethodMap under its signature; the page
 * answers through fromFg, which removes and runs it. The page also reaches content scripts and tab
 * listeners through toCs, fromCs, displayTab and hideTab. Each message becomes a "javascript:" URL
 * with escaped string literals. The other methods turn stored asset JSON into AssetWrapper objects
 * and pass them to PBCommunication.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bugsense.trace.BugSenseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.network.ServerSetting;
import com.ixvafen.api.vX.models.Asset;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper.Settings;
import com.ixvafen.exception.JavascriptBridgeException;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.data.SuggestionDatabase$WebsiteInfo;
import com.ixvafen.passwordbox.data.SuggestionDatabase;
import com.ixvafen.passwordbox.event.AssetCountUpdatedEvent;
import com.ixvafen.passwordbox.model.Contact;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.otto.event.JavascriptBridgeStateEvent;
import com.ixvafen.passwordbox.otto.event.JavascriptBridgeStateEvent$State;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.ixvafen.passwordbox.ui.WebViewBackground;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.crypto.InvalidCipherTextException;

/**
 * One shared instance, so every caller sees the same background page, callback map and listener
 * lists.
 */
@Singleton
public class JavascriptBridgeImpl implements JavascriptBridgeInterface {

    /**
     * Key of the status field read by getStatus from the first object of a javascript result
     * array.
     */
    public static final String JS_RESULT_STATUS = "status";
    /**
     * Fixed key under which the logout handler sits in callbackMethodMap, beside the
     * signature-keyed callbacks.
     */
    public static final String T_LOGOUT_EVENT = "tLogoutEventHandler";
    /**
     * Bucket bounds in seconds for flagStaleCallback; they must stay ascending, because the scan
     * stops at the first bound greater than the age.
     */
    private static final int[] CALLBACK_TIMEOUTS = {20, 40, 60, 120, 180};
    private static final String TAG = "JavascriptBridgeImpl";
    /**
     * Age in milliseconds (20 s) beyond which flagStaleCallback reports a callback.
     */
    private static final long STALE_CALLBACK = 20000L;

    private final Context context;
    final WebViewBackground webViewBackground;
    /**
     * Set in the constructor to {"id":"passwordbox","FG":1}; it stays empty only if building that
     * JSON fails.
     */
    private String fgSender = "";
    Bus eventBus;
    @Inject
    PBCommunication pbCommunication;

    private Runnable webviewBackgroundFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            // Intentionally blank
        }
    };

    /**
     * Guards webViewBackgroundLoaded and webPageFinishedRunnables; BusProduceDelegate reads the
     * flag under the same lock.
     */
    final Object webPageFinishedLock = new Object();
    /**
     * Becomes true once in flagPageFinished and is never reset here.
     */
    boolean webViewBackgroundLoaded = false;
    private List<Runnable> webPageFinishedRunnables = new ArrayList<Runnable>();
    private List<TabBridgeInterface> tabBridgeListeners = new ArrayList<TabBridgeInterface>();
    List<ContentScriptBridgeInterface> contentScriptBridgeListeners = new ArrayList<ContentScriptBridgeInterface>();
    final Handler mainHandler;
    /**
     * Concurrent map because nativeToBg writes it on the caller's thread while fromFg and toCs
     * read or remove entries on the WebView's javascript interface thread.
     */
    Map<String, CallbackExecutable> callbackMethodMap = new ConcurrentHashMap<String, CallbackExecutable>();
    private final BusProduceDelegate busProduceDelegate;
    /**
     * A single thread keeps outgoing messages in submission order; a message waiting on its latch
     * also holds back every message queued after it.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Keyed by uuid, paired with uuidCallbackHistory; both change only in addHistory and
     * pruneHistory, and each entry object is shared by the two.
     */
    Map<String, CallbackHistoryEntry> callbackHistoryMap = new HashMap<String, CallbackHistoryEntry>(512);
    /**
     * Sorted oldest-first by latest timestamp, so pruneHistory can drop the oldest entries by
     * iterating from the start.
     */
    TreeSet<CallbackHistoryEntry> uuidCallbackHistory = new TreeSet<CallbackHistoryEntry>();


    @Inject
    @SuppressLint("NewApi")
    public JavascriptBridgeImpl(Context context, Bus eventBus) {
        this.context = context;
        // Bus events are posted through this handler so they reach subscribers on the main thread.
        mainHandler = new Handler(this.context.getMainLooper());
        this.eventBus = eventBus;
        busProduceDelegate = new BusProduceDelegate(this);
        // A separate delegate holds the @Produce method, so a subscriber that registers late still
        // gets the current ready state at once.
        this.eventBus.register(busProduceDelegate);
        System.currentTimeMillis();
        try {
            // Same JSON that buildSender returns, cached once for getFgSender.
            final JSONObject jo = new JSONObject();
            jo.put("id", "passwordbox");
            jo.put("FG", 1);
            fgSender = jo.toString();
        } catch (JSONException e) {
            PBLog.logException(e);
        }
        webViewBackground = new WebViewBackground(context, this);
        webViewBackground.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the background WebView from navigating away from its page
                // when it tries to load another URL.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PBLog.logInfo();
                // Device properties are queued for the page first, then flagPageFinished releases
                // work that was waiting for the page, and only then is the logout handler put in
                // place.
                overrideAB();
                flagPageFinished();
                registerTLogoutHandler();
                // Tell listeners that the background page is ready.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new JavascriptBridgeStateEvent(JavascriptBridgeStateEvent$State.READY));
                    }
                });
            }
        });
        // The page calls the backend named by its "api" parameter: the REST API's host, or the server
        // the passwordbox.server property names.
        webViewBackground.loadUrl("file:///android_asset/background.html?api="
                + Uri.encode(ServerSetting.url("https://api0.example")));
    }

    final void registerTLogoutHandler() {
        // "N-A" is passed as the parent key, so removeCallbacksForParent with a real parent never
        // removes this handler.
        SimpleAbstractCallback simpleAbstractCallback = new SimpleAbstractCallback("N-A", "t_logout") {
            @Override
            public void executeCallback(String data) {
                // No-op.
            }
        };
        // Put under the fixed key rather than a signature; each page load replaces the previous
        // handler.
        callbackMethodMap.put(T_LOGOUT_EVENT, simpleAbstractCallback);
    }

    /**
     * Sender JSON that marks a message as coming from the native side.
     */
    public String getFgSender() {
        return fgSender;
    }

    /**
     * Runs queued work once, in the order it was queued, on the thread that reports the page
     * finished, and then empties the queue.
     */
    final void flagPageFinished() {
        synchronized (webPageFinishedLock) {
            // The flag is set before the queue is walked: a queued runnable that calls
            // submitWebViewBackgroundFinishedRunnable re-enters this lock and runs at once,
            // instead of adding to the list while it is being iterated.
            webViewBackgroundLoaded = true;
            if (webPageFinishedRunnables != null) {
                for (final Runnable r : webPageFinishedRunnables) {
                    r.run();
                }
                webPageFinishedRunnables.clear();
            }
        }
    }

    /**
     * Runs the runnable right away if the background page has finished loading, otherwise queues it
     * until it has.
     *
     * @param r the work to run
     * @return true if it was run right away, false if it was queued
     */
    public boolean submitWebViewBackgroundFinishedRunnable(Runnable r) {
        // The runnable runs on the caller's thread while the lock is held, so it must not wait on
        // another thread that needs this lock.
        synchronized (webPageFinishedLock) {
            if (webViewBackgroundLoaded) {
                PBLog.logInfo();
                r.run();
                return true;
            }
            PBLog.logInfo();
            webPageFinishedRunnables.add(r);
        }
        return false;
    }

    /**
     * Listener for the tab requests coming from the javascript.
     */
    public static interface TabBridgeInterface {
        /**
         * The bridge's displayTab passes its two javascript arguments straight through, in order.
         */
        public void displayTab(String tabId, String wallet);

        public void hideTab();
    }

    /**
     * One entry per uuid seen by fromFg; it counts the calls and keeps the last two call times,
     * with previousTimestamp -1 until the second call.
     */
    private static class CallbackHistoryEntry implements Comparable<CallbackHistoryEntry> {
        long latestTimestamp;
        long callbackCount;
        long previousTimestamp;
        String uuid;

        private CallbackHistoryEntry(String uuid) {
            this.previousTimestamp = -1;
            this.callbackCount = 1;
            this.latestTimestamp = System.currentTimeMillis();
            this.uuid = uuid;
        }

        @Override
        public int compareTo(CallbackHistoryEntry entry2) {
            // Ordered by the latest timestamp, then by uuid, so entries of the same millisecond
            // are all kept.
            int byTime = (int) (this.latestTimestamp - entry2.latestTimestamp);
            // Example: two entries made in the same millisecond with uuids "a" and "b" compare as
            // negative instead of 0, so the TreeSet keeps both.
            return byTime != 0 ? byTime : this.uuid.compareTo(entry2.uuid);
        }
    }

    /**
     * Removes every pending callback whose parent key matches the given one.
     */
    @Override
    public void removeCallbacksForParent(String parentKey) {
        // Matching keys are collected first and removed in a second pass, so the key set is not
        // changed while it is being walked; callbacks whose parent key is null never match.
        if (parentKey != null && callbackMethodMap != null) {
            final List<String> removeList = new ArrayList<String>();
            for (final String guid : callbackMethodMap.keySet()) {
                if (guid != null && callbackMethodMap.get(guid) != null && parentKey.equals(callbackMethodMap.get(guid).getParentKey())) {
                    removeList.add(guid);
                }
            }

            for (final String guid : removeList) {
                callbackMethodMap.remove(guid);
            }
        } else {
            PBLog.logWarning();
        }

    }

    public void removeWebviewBackgroundFinishedRunnable(Runnable r) {
        webPageFinishedRunnables.remove(r);
    }

    public void addTabBridgeListener(TabBridgeInterface tbi) {
        tabBridgeListeners.add(tbi);
    }

    public void removeTabBridgeListener(TabBridgeInterface tbi) {
        tabBridgeListeners.remove(tbi);
    }

    /**
     * A listener can be registered only once; a second add throws. Tab listeners have no such
     * check.
     */
    public void addContentScriptBridgeListener(ContentScriptBridgeInterface csbi) {
        if (contentScriptBridgeListeners.contains(csbi)) {
            throw new IllegalArgumentException("addContentScriptBridgeListener invoked twice over the same object");
        } else {
            contentScriptBridgeListeners.add(csbi);
        }
    }

    public void removeContentScriptBridgeListener(ContentScriptBridgeInterface csbi) {
        contentScriptBridgeListeners.remove(csbi);
    }

    public static interface ContentScriptBridgeInterface {
        /**
         * fromCs passes the tab id parsed from the reply; toCs always passes 0.
         */
        public void callContentScript(int tabId, String script);
    }

    /**
     * Passes the request on to every tab listener.
     *
     * @param tabFlags first value handed to the listeners
     * @param tabId    second value handed to the listeners
     */
    @Override
    @JavascriptInterface
    public void displayTab(String tabFlags, String tabId) {
        // Listener failures are logged and reported, then rethrown to the WebView's javascript
        // bridge.
        try {
            for (TabBridgeInterface tbi : tabBridgeListeners) {
                tbi.displayTab(tabFlags, tabId);
            }
        } catch (RuntimeException e) {
            PBLog.logError();
            BugSenseHandler.sendException(e);
            throw e;
        }
    }

    /**
     * Triggers the callback with the given id in the background page, on the UI thread.
     *
     * @param callbackId id for the tracking of a given callback.
     * @param data       response data for the callback.
     */
    @Override
    @JavascriptInterface
    public void fromBg(final String callbackId, final String data) {
        try {
            // The script built from the id and data is loaded into the background page from the
            // posted runnable, not from the javascript thread that made the call.
            ThreadUtil.post2(new Runnable() {
                @Override
                public void run() {
                    webViewBackground.loadUrl(createCallback(callbackId, data));
                }
            });
        } catch (RuntimeException e) {
            PBLog.logError();
            BugSenseHandler.sendException(e);
            throw e;
        }
    }

    /**
     * invoke the corresponding callback using {@link ContentScriptBridgeInterface#callContentScript(int, String)}
     *
     * @param callbackId    id for the tracking of a given callback.
     * @param data          response data from the contentScript.
     */
    @Override
    @JavascriptInterface
    public void fromCs(final String callbackId, final String data) {
        try {
            // The data must be a JSON array whose second element holds tab.id; arrays with fewer
            // than two elements are dropped without a call. Example:
            // [{"status":0},{"tab":{"id":7}}] makes every content-script listener run the callback
            // script for tab 7.
            final JSONArray array = new JSONArray(data);
            if( array.length() > 1 ) {
                final int tabId0 = array.getJSONObject(1).getJSONObject("tab").getInt("id");
                ThreadUtil.post2(new Runnable() {
                    @Override
                    public void run() {
                        for (ContentScriptBridgeInterface csbi : contentScriptBridgeListeners) {
                            csbi.callContentScript(tabId0, createCallback(callbackId, data));
                        }
                    }
                });
            }
        } catch (JSONException e) {
            PBLog.logException(e);
            BugSenseHandler.sendException(e);
        } catch (RuntimeException e) {
            PBLog.logError();
            BugSenseHandler.sendException(e);
            throw e;
        }
    }

    /**
     * Records a callback invocation in the history.
     */
    private void addHistory(final String uuid) {
        // A new uuid gets an entry in both structures and may trigger pruning. A known uuid moves
        // its latest time into previousTimestamp and counts up. Example: after the first call the
        // count is 1 and previousTimestamp is -1; after the second the count is 2 and
        // previousTimestamp holds the first call's time.
        if (!callbackHistoryMap.containsKey(uuid)) {
            CallbackHistoryEntry entry = new CallbackHistoryEntry(uuid);
            uuidCallbackHistory.add(entry);
            callbackHistoryMap.put(uuid, entry);
            pruneHistory();
        } else {
            CallbackHistoryEntry entry = callbackHistoryMap.get(uuid);
            entry.previousTimestamp = entry.latestTimestamp;
            entry.latestTimestamp = System.currentTimeMillis();
            entry.callbackCount++;
        }
    }

    /**
     * Since we will keep an history on the UUID, we need to prune the oldest ones to prevent having them infinitely growing
     * and having out of memory... so we need to prune the history map of the UUID (Callbacks)
     */
    private void pruneHistory() {
        // Once the set holds more than 512 entries, the 256 oldest are dropped from both the set
        // and the map. Example: 513 entries become 257.
        if (uuidCallbackHistory.size() > 512) {
            Iterator<CallbackHistoryEntry> iterator = uuidCallbackHistory.iterator();
            for (int count = 0; count < 256; count++) {
                CallbackHistoryEntry guid = iterator.next();
                iterator.remove();
                callbackHistoryMap.remove(guid.uuid);
            }
        }
    }

    /**
     * Callback execution flagged by the uuid, the respective response to that callback flag is passed into the data string.
     *
     * @param uuid unique identifer for the callback.
     * @param data string response from the foreground call.
     */
    @Override
    @JavascriptInterface
    public void fromFg(String uuid, String data) {
        try {
            // The uuid is recorded before the lookup, so repeated calls for the same uuid are
            // counted even when no callback is waiting any more.
            addHistory(uuid);
            // remove rather than get makes each registered callback run at most once; a second
            // call with the same uuid finds nothing. The callback runs on the javascript interface
            // thread.
            CallbackExecutable meth = callbackMethodMap.remove(uuid);
            if (meth != null) {
                meth.executeCallback(data);
            } else {
                PBLog.logDebug();

                if (callbackHistoryMap.containsKey(uuid)) {
                    String warning = String.format("Javascript BG tried to *re-execute* a callback.");

                    // Reads the entry that addHistory has just updated, so its count includes this
                    // call.
                    CallbackHistoryEntry guidHistory = callbackHistoryMap.get(uuid);
                    // Attach the callback history to crash reports.

                    BugSenseHandler.addCrashExtraData("executionCount", "" + guidHistory.callbackCount);
                    BugSenseHandler.addCrashExtraData("currentTimeStamp", "" + guidHistory.previousTimestamp);
                    BugSenseHandler.addCrashExtraData("latestTimeStamp", "" + guidHistory.latestTimestamp);
                    String error = String.format("%s [count %d, prevTS: %d latestTS: %d, uuid: %s]", warning, guidHistory.callbackCount, guidHistory.previousTimestamp, guidHistory.latestTimestamp, uuid);
                    PBLog.logDebug();
                }
                new StringBuilder("no callback method found to handle fromFg( ").append(uuid).append(" ) call.");
                PBLog.logDebug();
            }
        } catch (RuntimeException e) {
            PBLog.logError();
            BugSenseHandler.sendException(e);
            throw e;
        }
    }

    /**
     * <p>Notifies the tab listeners that the tab should be hidden.</p>
     */
    @Override
    @JavascriptInterface
    public void hideTab() {
        try {
            for (TabBridgeInterface tbi : tabBridgeListeners) {
                tbi.hideTab();
            }
        } catch (RuntimeException e) {
            PBLog.logError();
            BugSenseHandler.sendException(e);
            throw e;
        }
    }

    /**
     * Logging hook for the javascript; does nothing.
     *
     * @param type    what TYPE of log.
     * @param message the message to be logged.
     */
    @Override
    @JavascriptInterface
    public void log(String type, final String message) {
    }

    @Override
    @JavascriptInterface
    public void breakpoint() {
    }

    @Override
    @JavascriptInterface
    public void debug(String arg) {
    }

    /**
     * Asks the background page to log the user out.
     */
    @Override
    public void logoutFromPasswordBox() {
        // The script is loaded on the calling thread, with no post as in fromBg.
        final String jsCommand = String.format("javascript:FA.Background.doLogout();");
        webViewBackground.loadUrl(jsCommand);
    }

    /**
     * implement the javascript interface method to call with corresponding callback... msg, sender and callback
     * need to be decoded from the String value passed in.
     *
     * @param msg        The msg for the background and content script
     * @param sender     the senderID
     * @param methodGUID The callback to flag
     */
    @Override
    @JavascriptInterface
    public void toBg(String msg, String sender, String methodGUID) {
        try {
            // The javascript-side id is wrapped in a CallbackMethod so that nativeToBg handles it
            // the same way as native callbacks; its key is whatever CallbackMethod returns.
            nativeToBg(msg, sender, new CallbackMethod(null, this, methodGUID), null);
        } catch (RuntimeException e) {
            PBLog.logError();
            BugSenseHandler.sendException(e);
            throw e;
        }
    }

    /**
     * Method to allow native java code to call into the background page. Callbacks with a signature are
     * registered so that the answer can be routed back to them.
     *
     * @param msg    Content being sent
     * @param sender the sender JSON.
     * @param meth   Callbackexecutable
     * @param latch  A latch awaited before the message is sent, may be null
     */
    public void nativeToBg(final String msg, final String sender, CallbackExecutable meth, final CountDownLatch latch) {
        // With a signature, the callback is registered before the message is queued, so even a
        // fast reply through fromFg finds it. Without one, nothing is registered and the
        // non-native key is sent as the message uuid.
        final String signature;
        if (meth.getSignature() != null) {
            signature = meth.getSignature();
            callbackMethodMap.put(meth.getSignature(), meth);
        } else {
            PBLog.logWarning();
            signature = meth.getNonNativeCallbackKey();
        }
        executor.execute(new Runnable() {
            public void run() {
                // The latch is awaited on the executor thread, so the caller never blocks; if the
                // wait is interrupted, the error is reported and the message is still sent.
                if( latch != null ) {
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        PBLog.logException( e);
                        BugSenseHandler.sendException(new JavascriptBridgeException( "Caught a Interrupt on countDownLatch.", e));
                    }
                }
                // The page is loaded through ThreadUtil.post2, so the executor thread never
                // touches the WebView itself.
                ThreadUtil.post2(new Runnable() {
                    @Override
                    public void run() {
                        webViewBackground.loadUrl(createMessage(msg, sender, signature));
                    }
                });
            }
        });
    }

    /**
     * @param msg    Content being sent
     * @param sender the sender JSON.
     * @param meth   Callbackexecutable
     * @see  {@link JavascriptBridgeImpl#nativeToBg(String, String, CallbackExecutable, CountDownLatch)}
     */
    public void nativeToBg(String msg, String sender, CallbackExecutable meth) {
        // Same as the four-argument form, with no latch: the message goes out as soon as the
        // executor reaches it.
        nativeToBg(msg, sender, meth, null);
    }

    /**
     * Executes on the UI thread the content script message.
     * @param msg Content being sent
     * @param sender the sender JSON.
     */
    @Override
    @JavascriptInterface
    public void toCs(final String msg, final String sender, final String methodGUID) {
        try {
            // tLoginDone messages are dropped; tLogout also fires the logout handler.
            if (!msg.contains("tLoginDone")) {
                if (msg.contains("tLogout")) {
                    // get rather than remove keeps the handler in place for later logouts.
                    final CallbackExecutable executable = callbackMethodMap.get(JavascriptBridgeImpl.T_LOGOUT_EVENT);
                    if (executable != null) {
                        executable.executeCallback("");
                    } else {
                        PBLog.logDebug();
                    }
                }
                ThreadUtil.post2(new Runnable() {
                    @Override
                    public void run() {
                        for (ContentScriptBridgeInterface csbi : contentScriptBridgeListeners) {
                            // Every content-script listener receives the same script, with tab id
                            // 0.
                            csbi.callContentScript(0, createMessage(msg, sender, methodGUID));
                        }
                    }
                });
            }
        } catch( RuntimeException e) {
            PBLog.logError();
            BugSenseHandler.sendException(e);
            throw e;
        }
    }

    /**
     * let create the callback using the parameter below.
     *
     * @param uuid       unique identifier
     * @param parameters json parameter array that needs to be passed to corresponding callback
     */
    final String createCallback(String uuid, String parameters) {
        final String callback = String.format("javascript:var e = passwordboxWindow.jQuery.Event('passwordboxCallback'); e.uuid = '%s'; e.params = JSON.parse('%s'); passwordboxWindow.$(document).trigger(e);", escapeJsString(uuid), escapeJsString(parameters));
        return callback;
    }

    /**
     * Builds the javascript that triggers a 'passwordboxMessage' event in the background page.
     *
     * @param msg    the message JSON
     * @param sender the sender JSON
     * @param uuid   the callback id
     * @return the javascript url
     */
    final String createMessage(String msg, String sender, String uuid) {
        // Same escaping as createCallback; msg and sender must be JSON text, because the page
        // calls JSON.parse on them.
        final String message = String.format("javascript:var e = passwordboxWindow.jQuery.Event('passwordboxMessage'); e.uuid = '%s'; e.msg = JSON.parse('%s'); e.sender = JSON.parse('%s'); passwordboxWindow.$(document).trigger(e);", escapeJsString(uuid), escapeJsString(msg), escapeJsString(sender));
        return message;
    }

    // Encodes a value for use inside a single-quoted javascript string of a javascript: url; null becomes an empty string.
    private static String escapeJsString(String arg) {
        if (arg == null) {
            return "";
        }
        // Sized a little above the input, since each escaped character grows from one char to six.
        final StringBuilder sb = new StringBuilder(arg.length() + 16);
        for (int i = 0; i < arg.length(); i++) {
            final char c = arg.charAt(i);
            if (c < 0x20 || c == 0x7f || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
              || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append("\\u")
                  .append(HEX.charAt((c >> 12) & 0x0f))
                  .append(HEX.charAt((c >> 8) & 0x0f))
                  .append(HEX.charAt((c >> 4) & 0x0f))
                  .append(HEX.charAt(c & 0x0f));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Escaping helpers for values embedded in javascript strings; null becomes an empty string.
    public static String escapeQuote(String arg) {
        // Only single quotes get a backslash; existing backslashes stay as they are. Example: it's
        // becomes it\'s.
        return (arg == null) ? "" : arg.replace("'", "\\'");
    }

    public static String escapeDoubleQuote(String arg) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. Example: a"b\ becomes a"b\\ and then a\"b\\.
        return (arg == null) ? "" : escapeBackslash(arg).replace("\"", "\\\"");
    }

    public static String escapeBackslash(String arg) {
        // Backslashes are doubled before newlines are replaced, so the backslash of each new \n is
        // not doubled.
        return (arg == null) ? "" : arg.replace("\\", "\\\\").replace("\n", "\\n");
    }

    /**
     * Upper-case digits used by escapeJsString and appendHex.
     */
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Returns null when the member is missing, JSON null, an object or an array; numbers and
     * booleans come back as their text.
     */
    private String parseString(JsonObject json, String memberName) {
        String res = null;
        JsonElement element = json.get(memberName);
        if (element instanceof JsonPrimitive) {
            res = element.getAsString();
        }
        return res;
    }

    /**
     * Settings arrive as a string that holds JSON. The text "null", or a value that starts with
     * that map header, gives default settings, as does a parse failure or a missing
     * password_reprompt. Example: {"password_reprompt":"1"} gives Settings(true), and "0" gives
     * false.
     */
    private Settings parseSettings(JsonElement settings) {
        if (settings != null && settings.isJsonPrimitive()) {
            String stringOfSettings = settings.getAsString();

            if (stringOfSettings !=null
              && !stringOfSettings.equals("null")
              && !stringOfSettings.startsWith("--- !map:ActiveSupport::HashWithIndifferentAccess")) {
                try {
                    JSONObject jsonSettings = new JSONObject(stringOfSettings);
                    return new Settings(jsonSettings.getString("password_reprompt").equals("1"));
                } catch (JSONException e) {
                    PBLog.logException(e);
                }
            }
        }
        return new Settings();
    }

    /**
     * Returns the host of the url with its first letter in upper case.
     *
     * @param url  a fully qualified URL [page]
     * @param home the value to return if no valid host can be taken from the url.
     */
    public static String nonePublicDomainParts(String url, String home) {
        try {
            URI uri = URI.create(url);
            String domain = uri.isAbsolute() ? uri.getHost() : url;
            if (domain == null) {
                return home;
            }
            if (domain.length() > 0) {
                domain = domain.substring(0, 1).toUpperCase() + domain.substring(1);
            }
            return !domain.equalsIgnoreCase("null") ? domain : home;
        } catch (IllegalArgumentException e) {
            return home;
        }
    }

    /**
     * Reads the documents out of the stored JSON, decrypting the content of those that have a kind.
     *
     * @param json
     * @param secretKey
     * @return
     */
    public JsonArray parseDocumentsFromLocalStorage(String json, String secretKey) throws InvalidCipherTextException {
        JsonArray documentCollection = new JsonArray();
        JsonParser parser = new JsonParser();
        // An array input uses only its first element as the stored object.
        JsonElement collection = parser.parse(json);
        JsonObject asset = null;

        if (collection.isJsonArray()) {
            asset = collection.getAsJsonArray().get(0).getAsJsonObject();
        } else if (collection.isJsonObject()) {
            asset = collection.getAsJsonObject();
        } else {
            throw new IllegalStateException("Invalid collection received");
        }

        // Every document that has a kind is rebuilt with type, id, lastUpdateDate, memberId and
        // decrypted content; documents without a kind are added unchanged.
        JsonArray jContacts = asset.getAsJsonArray("documents");
        Iterator<JsonElement> documents = jContacts.iterator();
        JsonObject detachedAsset;

        if (jContacts.size() > 0) {
            while (documents.hasNext()) {
                detachedAsset = new JsonObject();
                JsonElement element = documents.next();
                JsonObject jo = element.getAsJsonObject();
                if (jo.get("kind") != null) {
                    detachedAsset.addProperty("type", jo.get("kind").getAsString());
                    detachedAsset.addProperty("id", jo.get("id").getAsString());
                    detachedAsset.addProperty("lastUpdateDate", jo.get("updated_at").getAsString());
                    detachedAsset.addProperty("memberId", jo.get("member_id").getAsString());
                    String encodedContent = jo.get("content").getAsString();
                    // A decryption failure throws InvalidCipherTextException out of this method
                    // and stops the whole parse, with no partial result.
                    String decryptedContent = SimpleCryptoUtils.decryptData(encodedContent, secretKey);

                    detachedAsset.addProperty("content", decryptedContent);
                } else {
                    detachedAsset = jo;
                }
                documentCollection.add(detachedAsset);
            }
        }
        return documentCollection;

    }

    /**
     * Reads the assets out of the stored JSON and hands each one to {@link #processAsset(JsonObject)}.
     *
     * @param json
     * @param memberId the id of the current member
     * @return the total asset count
     */
    public int parseAssetsFromLocalStorage(String json, long memberId) {
        // The return value is read from pbCommunication after every asset has been passed on, so
        // it is the stored total, not the number of assets in this JSON.
        int assetSize = 0;
        JsonParser parser = new JsonParser();
        JsonElement collection = parser.parse(json);
        JsonObject asset = null;
        Map<Long, ParsingContact> parsingContactsByMemberId = null;
        Map<Long, ParsingContact> parsingContactsById = null;
        Map<Long, java.util.List<Sharee>> parsingShareesByAssetId = null;

        if (collection.isJsonArray()) {
            asset = collection.getAsJsonArray().get(0).getAsJsonObject();
        } else if (collection.isJsonObject()) {
            asset = collection.getAsJsonObject();
        } else {
            throw new IllegalStateException("Invalid collection received");
        }

        JsonArray jAssets = asset.getAsJsonArray("assets");
        JsonArray jContacts = asset.getAsJsonArray("contacts");
        JsonArray jSharees = asset.getAsJsonArray("secrets");

        for (int j = 0; j < jAssets.size(); j++) {
            asset = jAssets.get(j).getAsJsonObject();
            if (asset.get("member_id") != null) {
                // The contact and sharee maps are built from the first asset that has a member_id
                // and reused for the rest; if no asset has one, contacts and secrets are never
                // read.
                if (parsingContactsByMemberId == null || parsingContactsById == null) {
                    // This section will only run once per request
                    parsingContactsByMemberId = new HashMap<Long, ParsingContact>();
                    parsingContactsById = new HashMap<Long, ParsingContact>();
                    parseOriginalContacts(jContacts, parsingContactsByMemberId, parsingContactsById);
                    parsingShareesByAssetId = parseOriginalSharees(jSharees, parsingContactsById);
                }
                addAdditionalAttributes(asset,memberId, parsingContactsByMemberId, parsingShareesByAssetId);
            }
            // Every asset is processed, whether or not it was given the extra attributes.
            processAsset(asset);
        }

        // Send event for updating asset count
        mainHandler.post(new Runnable() {
            // The count in the event is read when the posted runnable runs on the main thread,
            // separately from the value returned below.
            @Override public void run() {
                eventBus.post(new AssetCountUpdatedEvent(pbCommunication.getTotalAssetCount()));
            }
        });
        assetSize =  pbCommunication.getTotalAssetCount();
        return assetSize;
    }

    private void addAdditionalAttributes(JsonObject jPassword, long memberId, Map<Long, ParsingContact> parsingContactsByMemberId, Map<Long, List<Sharee>> parsingShareesByAssetId) {
        // Assets of other members get the matching contact's shared secret and belongsToMe false;
        // the caller's own assets get only belongsToMe true.
        long assetMemberId = jPassword.get("member_id").getAsLong();
        if (assetMemberId != memberId) {
            ParsingContact pc = parsingContactsByMemberId.get(assetMemberId);
            jPassword.addProperty("shared_secret", pc.getSharedSecret());
            jPassword.addProperty("belongsToMe", false);
        } else {
            jPassword.addProperty("belongsToMe", true);
        }

        // An existing sharee list is left alone; otherwise one is built from the secrets, or an
        // empty array when none match, so processAsset always finds an array.
        if (jPassword.get("sharee") == null) {
            // No sharees on the asset yet, add them from the parsed secrets
            Long assetId = jPassword.get("id").getAsLong();
            if (parsingShareesByAssetId.containsKey(assetId)) {
                // If there are sharees populate with that list
                List<Sharee> assetSharees = parsingShareesByAssetId.get(assetId);
                Gson gson = new Gson();
                JsonElement jShareeLst = gson.toJsonTree(assetSharees);
                jPassword.add("sharee", jShareeLst);
            } else {
                jPassword.add("sharee", new JsonArray());
            }

        }
    }

    /**
     * Loads all contacts into two maps, one keyed by member id and one keyed by contact id.
     *
     * @param jContacts
     * @param parsingContactsByMemberId
     * @param parsingContactsById
     */
    private void parseOriginalContacts(JsonArray jContacts, Map<Long, ParsingContact> parsingContactsByMemberId, Map<Long, ParsingContact> parsingContactsById) {
        for (int cindex = 0; cindex < jContacts.size(); cindex++) {
            JsonObject jObj = jContacts.get(cindex).getAsJsonObject();
            // Each contact must have fullname, email, id, shared_secret and member_id. A later
            // contact with the same member_id or id replaces the earlier one in that map.
            ParsingContact c = new ParsingContact().withName(jObj.get("fullname").getAsString())
              .withEmail(jObj.get("email").getAsString())
              .withId(jObj.get("id").getAsLong())
              .withSharedSecret(jObj.get("shared_secret").getAsString());
            parsingContactsByMemberId.put(jObj.getAsJsonPrimitive("member_id").getAsLong(), c);
            parsingContactsById.put(jObj.getAsJsonPrimitive("id").getAsLong(), c);
        }
    }

    /**
     * Builds the sharee lists by asset id from the shared secrets of known contacts.
     *
     * @param jSharees
     * @param parsingContactsById
     * @return
     */
    private Map<Long, List<Sharee>> parseOriginalSharees(JsonArray jSharees, Map<Long, ParsingContact> parsingContactsById) {
        // Only secrets marked shared whose contact_id is a known contact become sharees; the
        // result groups them by asset_id. contact_id is read before the shared check, so every
        // secret must have it.
        Map<Long, List<Sharee>> lst = new HashMap<Long, List<Sharee>>();
        for (int sindex = 0; sindex < jSharees.size(); sindex++) {
            JsonObject sharee = jSharees.get(sindex).getAsJsonObject();
            long contactId = sharee.get("contact_id").getAsLong();
            if (sharee.get("shared") != null && sharee.get("shared").getAsBoolean()) {
                // Only add sharees of known contacts.
                if (parsingContactsById.containsKey(contactId)) {
                    ParsingContact c = parsingContactsById.get(contactId);
                    // confirmed, visible and asset_id are read only for the secrets that pass both
                    // checks above.
                    boolean confirmed = sharee.get("confirmed").getAsBoolean();
                    boolean visible = sharee.get("visible").getAsBoolean();
                    Sharee s = new Sharee(confirmed, visible, new Contact(c.getId(), c.getName(), c.getEmail()));
                    Long assetId = sharee.get("asset_id").getAsLong();
                    List<Sharee> shareeList;
                    if (!lst.containsKey(assetId)){
                        shareeList = new ArrayList<Sharee>();
                    } else {
                        shareeList = lst.get(assetId);
                    }
                    shareeList.add(s);
                    // Re-putting a list that is already stored is harmless; it only matters for a
                    // new list.
                    lst.put(assetId, shareeList);
                }
            }
        }
        return lst;
    }

    private void appendHex(StringBuffer sb, byte b) {
        // The mask removes the sign extension of negative bytes. Example: byte 0xAB shifted right
        // by 4 gives 0xFA as an int, and & 0x0f leaves 0xA, so "AB" is appended.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    private String toHex(byte[] buffer){
        if (buffer == null) {
            return "";
        }

        // Each byte becomes two hex characters; a null buffer gives an empty string.
        StringBuffer result = new StringBuffer(2 * buffer.length);
        for (int i = 0; i < buffer.length; i++) {
            appendHex(result, buffer[i]);
        }
        return result.toString();
    }

    // Decodes a hex string into a string.
    private String fromHex(String s) {
        // The bytes are turned into a string with the platform default charset.
        return new String(toByte(s));
    }

    private byte[] toByte(String hexString) {
        // Two hex characters per byte; with an odd length the last character is ignored. Example:
        // "41424" gives two bytes, 0x41 and 0x42.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    /**
     * Parses the assets in the first element of the JSON array.
     *
     * @param json
     */
    public void parseAssets(String json) {
        JsonParser parser = new JsonParser();
        try {
            // The input must be an array whose first element is itself an array of asset objects;
            // any other shape fails in the casts with a ClassCastException, which is not caught
            // here.
            JsonElement collection = parser.parse(json);
            JsonArray array = (JsonArray) ((JsonArray) collection).get(0);
            for (int j = 0; j < array.size(); j++) {
                JsonObject asset = (JsonObject) array.get(j);
                processAsset(asset);
            }
        } catch (JsonParseException e) {
            // What we got isn't json
            PBLog.logException(e);
        }

    }

    protected void processAsset(JsonObject asset) {
        String domain = parseString(asset, "domain");
        String basedomain = parseString(asset, "baseDomain");
        String url = parseString(asset, "url");
        // domain keeps the asset's own value unless baseDomain is present, in which case
        // baseDomain replaces it.
        if (basedomain == null) {
            try {
                new URI(UrlHelper.addHttpPrefix(url)).getHost();
            } catch (URISyntaxException ex) {
                // domain stays as given
            }
        } else {
            domain = basedomain;
        }

        final String name = parseString(asset, "name");
        // Logo URL, original domain and login URL come from the suggestion database for this URL
        // and are copied onto the wrapper below.
        final SuggestionDatabase$WebsiteInfo info = SuggestionDatabase.getInstance(getContext()).getAdditionalInfo(url);
        final long assetId = asset.get("id").getAsLong();
        final String user = parseString(asset, "login");

        JsonElement passwordContainer = asset.get("password");
        JsonElement memoContainer = asset.get("memo");
        String memo = "";
        if (memoContainer instanceof JsonPrimitive) {
            memo = asset.get("memo").getAsString();
        }
        Settings settings = parseSettings(asset.get("settings"));
        JsonElement passwordKeyContainer = asset.get("password_k");
        String passwordKey = "";

        // A missing key and an explicit JSON null both leave the key empty.
        if (passwordKeyContainer != JsonNull.INSTANCE && passwordKeyContainer != null) {
            passwordKey = passwordKeyContainer.getAsString();
        }

        String pass = "";
        if (passwordContainer != JsonNull.INSTANCE && passwordContainer != null) {
            pass = passwordContainer.getAsString();
        }
        // For a non-empty password, a shared_secret (which addAdditionalAttributes sets on other
        // members' assets) replaces password_k as the key.
        if (!TextUtils.isEmpty(pass)) {
            JsonElement shared_secret = asset.get("shared_secret");
            if (shared_secret != JsonNull.INSTANCE && shared_secret != null) {
                passwordKey = shared_secret.getAsString();
            }
        }

        JsonArray jSharees = asset.getAsJsonArray("sharee");
        List<Sharee> sharees = parseProcessedSharees(jSharees);

        // Defaults to true when absent
        final boolean assetBelongsToMe = asset.get("belongsToMe") != null ? asset.get("belongsToMe").getAsBoolean() : true;
        // Defaults to false when absent
        final boolean visible = asset.get("visible") != null ? asset.get("visible").getAsBoolean() : false;
        Asset newAsset = new Asset();
        newAsset.name = name;
        newAsset.assetId = assetId;
        newAsset.login = user;
        newAsset.password = pass;
        newAsset.passwordKey = passwordKey;
        newAsset.url = url;
        newAsset.visible = visible;
        newAsset.domain = domain;
        newAsset.memoKey = memo;
        AssetWrapper wrapper = new AssetWrapper(newAsset);
        wrapper.settings = settings;
        wrapper.logoUrl = info.logoUrl;
        wrapper.originalDomain = info.originalDomain;
        wrapper.loginUrl = info.loginUrl;
        wrapper.belongsToMe = assetBelongsToMe;
        // The wrapper ends up holding exactly the parsed sharees, whether or not its constructor
        // had already created a list.
        if (wrapper.sharees == null) {
            wrapper.sharees = new ArrayList<Sharee>();
        } else {
            wrapper.sharees.clear();
        }
        wrapper.sharees.addAll(sharees);

        // The finished wrapper is handed to PBCommunication, which parseAssetsFromLocalStorage
        // then asks for the total count.
        pbCommunication.updateAsset(wrapper);

    }

    /**
     * Each element must be a JSON object; Gson maps it to Sharee by field name. A null or empty
     * array gives an empty list.
     */
    private List<Sharee> parseProcessedSharees(JsonArray jSharees) {
        List<Sharee> sharees = new ArrayList<Sharee>();
        Gson gson = new Gson();
        if (jSharees != null && jSharees.size() > 0) {
            for (int q = 0; q < jSharees.size(); q++) {
                JsonObject jSharee = (JsonObject) jSharees.get(q);
                Sharee s = gson.fromJson(jSharee, Sharee.class);
                sharees.add(s);
            }
        }
        return sharees;
    }

    public void overrideAB() {
        // Device properties come from AnalyticsToolbox and are sent on to the page through
        // extendAB.
        extendAB(AnalyticsToolbox.buildDeviceProperties(context));
    }

    public void extendAB(JSONObject extendedData) {
        // The fixed signature "DEV_NULL" registers this callback in callbackMethodMap under that
        // key; each call replaces the previous one, and fromFg removes it and ignores the reply.
        nativeToBg(createJSONMsg("overrideAB", extendedData), buildSender(), new SimpleAbstractCallback(TAG, "onOverrideABNothing") {
            @Override
            public void executeCallback(String optionalData) {
                // The result is ignored.
            }

            @Override
            public String getSignature() {
                return "DEV_NULL";
            }
        });

    }

    public Context getContext() {
        return context;
    }

    public static String createJSONMsg(String fmt, JSONObject json) {
        // Message shape: {"function":fmt,"params":json}. Example: createJSONMsg("overrideAB",
        // props) gives {"function":"overrideAB","params":{...}}.
        JSONObject res = new JSONObject();
        try {
            res.put("function", fmt);
            res.put("params", json);
        } catch (JSONException e) {
            PBLog.logException(e);
        }
        return res.toString();
    }

    public static String createJSONMsg(String fmt, Map<String, Object> params) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("function", fmt);

            JSONObject jp = new JSONObject();
            // Each map entry becomes a key of params through JSONObject.put.
            for(Map.Entry<String, Object> entry : params.entrySet()) {
                jp.put(entry.getKey(), entry.getValue());
            }
            jo.put("params", jp);

        } catch (JSONException e) {
            PBLog.logException(e);
        }
        return jo.toString();
    }

    /**
     * Builds the message JSON with Gson.
     * @see Gson#toJson(Object)
     */
    public static String createJsonMsg(String fmt, Map<String, Object> params) {
        // Same message shape as createJSONMsg, but the params map is serialized by Gson's rules,
        // and the keys come from JsonMsg's field names.
        JsonMsg message = new JsonMsg();
        message.function = fmt;
        message.params = params;
        return new Gson().toJson(message);
    }

    /**
     * Same JSON as fgSender, built anew on each call; null if building it fails.
     */
    public static String buildSender() {
        try {
            final JSONObject object = new JSONObject();
            object.put("id", "passwordbox");
            object.put("FG", 1);
            return object.toString();
        }catch(JSONException e) {
            PBLog.logException(e);
            return null;
        }
    }
    public static boolean isOk(String dataReturn) {
        // Status 0 means success; any reply that cannot be parsed gives 1 and so counts as a
        // failure.
        return getStatus(dataReturn) == 0;
    }

    /**
     *
     * @param dataReturn The return value to parse form a javascript callback in a JJ array...
     * @return 1 by default, otherwise the status of the first json object in the array.
     */
    public static int getStatus(String dataReturn) {
        // Example: [{"status":0}] gives 0; [] or text that is not JSON fails to parse and keeps
        // the default 1.
        int status = 1;
        try {
            final JSONArray args = new JSONArray( dataReturn );
            final JSONObject result = args.getJSONObject(0);
            status = result.getInt(JavascriptBridgeImpl.JS_RESULT_STATUS);
        } catch( JSONException e) {
            PBLog.logDebugException(e);
        }
        return status;
    }


    public void androidRawEval(String script, String parentExecutable, final RawEvalCallback callback) {
        // The reply must be a JSON array whose first element is a string; that string goes to the
        // caller's callback on the javascript interface thread.
        final CallbackExecutable simpleCallback = new SimpleAbstractCallback(parentExecutable, "onAndroidRawEval") {
            @Override
            public void executeCallback(String jsonEncoded) {
                JsonParser parser = new JsonParser();
                JsonArray collection = (JsonArray) parser.parse(jsonEncoded);
                JsonElement element = collection.get(0);
                String data = element.getAsString();
                callback.rawExecuteCallback(data);
            }
        };
        final HashMap<String, Object> parameters = new HashMap<String, Object>();
        // The script is wrapped in JSON.stringify so its result comes back as a string. Example:
        // document.title becomes JSON.stringify(document.title).
        parameters.put("command", "JSON.stringify(" + script + ")");
        nativeToBg(createJSONMsg("getAndroidRawEval", parameters), buildSender(), simpleCallback);
    }

    /**
     * Reports a callback that has been waiting longer than STALE_CALLBACK, with the time range it falls in.
     */
    private void flagStaleCallback(CallbackExecutable executable) {
        // Age is measured from the callback's creation time; only callbacks older than 20 s are
        // reported.
        long age = System.currentTimeMillis() - executable.getCreationTime();
        if (age > STALE_CALLBACK) {
            int seconds = ((int) age) / 1000;
            int idx = 0;
            // Finds the first bound greater than the age. Example: 45 s passes 20 and 40 and stops
            // at 60, giving "40-60"; 200 s passes all five bounds, giving "more than 180".
            while (idx<CALLBACK_TIMEOUTS.length && seconds >= CALLBACK_TIMEOUTS[idx]) {
                idx++;
            }
            String range = "";
            if (idx >= CALLBACK_TIMEOUTS.length) {
                range = "more than " + CALLBACK_TIMEOUTS[CALLBACK_TIMEOUTS.length - 1];
            } else if (idx == 0) {
                range = "less than " + CALLBACK_TIMEOUTS[0];
            } else {
                range = CALLBACK_TIMEOUTS[idx-1] + "-" + CALLBACK_TIMEOUTS[idx];
            }
            String message = String.format("Callback still waiting on javascript, timeout: %s seconds", range);
            BugSenseHandler.sendException(new JavascriptBridgeException(message));
        }
    }

    static class JavascriptOrphan implements Runnable {
        long timeout;
        String callbackSignature;

        /**
         * Creating one schedules it on ThreadUtil.postDelayed2 after the given delay.
         */
        JavascriptOrphan(String callbackSignature, long delay) {
            this.callbackSignature = callbackSignature;
            this.timeout = delay;
            ThreadUtil.postDelayed2(this, this.timeout);
        }

        @Override
        public void run() {
        }
    }

    static class BusProduceDelegate {

        private final JavascriptBridgeImpl owner;

        /**
         * Keeps a reference to the bridge so the producer can read its lock and load flag.
         */
        BusProduceDelegate(JavascriptBridgeImpl owner) {
            this.owner = owner;
        }

        /**
         * Otto calls this when a subscriber registers; the flag is read under the bridge's lock,
         * so the state is READY only after flagPageFinished has run.
         */
        @Produce
        public JavascriptBridgeStateEvent currentServiceState() {
            synchronized (owner.webPageFinishedLock) {
                return new JavascriptBridgeStateEvent(owner.webViewBackgroundLoaded ? JavascriptBridgeStateEvent$State.READY : JavascriptBridgeStateEvent$State.NOT_READY);
            }
        }

    }

    /**
     * Field names become the "function" and "params" keys when Gson serializes it.
     */
    static class JsonMsg {
        String function;
        Map<String, Object> params;
    }

    /**
     * Contact data for one parse, built with chained with* calls in parseOriginalContacts and read
     * by the sharee and shared-secret code.
     */
    static class ParsingContact {
        private Long id;
        private String name;
        private String email;
        private String sharedSecret;

        ParsingContact withId(Long id) {
            this.id = id;
            return this;
        }

        ParsingContact withName(String n) {
            this.name = n;
            return this;
        }

        ParsingContact withEmail( String e ) {
            this.email = e;
            return this;
        }

        ParsingContact withSharedSecret( String s) {
            this.sharedSecret = s;
            return this;
        }

        Long getId() {
            return id;
        }

        String getName() {
            return name;
        }

        String getEmail() {
            return email;
        }

        String getSharedSecret() {
            return sharedSecret;
        }
    }

    /**
     * Receives the string produced by JSON.stringify of the evaluated script.
     */
    public interface RawEvalCallback { public void rawExecuteCallback( String returnValue ); }
}
