/*
 * Forwards callbacks from a JavascriptBridgeImpl to the app's Otto event bus as browser UI events.
 * The constructor builds two listeners, one for tab display and hide requests and one for
 * content-script injection. registerBrowserJavascriptListeners attaches them to the shared bridge,
 * and unregisterBrowserJavascriptListeners detaches them and discards pending work. Tab callbacks
 * are re-posted to the main thread through localHandler before their events are posted, while
 * content-script calls post directly from the calling thread.
 */
package com.ixvafen.passwordbox.communication;

import android.os.Handler;
import android.os.Looper;

import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.data.PackageDomains;
import com.ixvafen.passwordbox.data.SuggestionDatabase;
import com.ixvafen.passwordbox.event.BrowserHideTabEvent;
import com.ixvafen.passwordbox.event.BrowserInjectJavascriptEvent;
import com.ixvafen.passwordbox.event.BrowserShowAutoSaveEvent;
import com.ixvafen.passwordbox.event.BrowserShowConnectingEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Deprecated
@Singleton
public class BrowserJavascriptBridge {

    static final String TAG = BrowserJavascriptBridge.class.getSimpleName();
    /**
     * Bound to the main looper, so bus events from tab callbacks are posted on the UI thread; it
     * also carries the delayed asset refresh.
     */
    Handler localHandler = new Handler(Looper.getMainLooper());
    final JavascriptBridgeImpl kdBridge;
    final Bus eventBus;
    final FreemiumService freemiumService;
    final PackageDomains packageDomains;
    final UserManagementService userManagementService;
    final AssetService assetService;
    final SharedPreferencesHelper sharedPrefHelper;
    /**
     * A random key made for each instance and passed to removeCallbacksForParent when the
     * listeners are unregistered.
     */
    private final String parentKey = UUID.randomUUID().toString();
    private JavascriptBridgeImpl.TabBridgeInterface tabBridgeImpl;
    private JavascriptBridgeImpl.ContentScriptBridgeInterface csBridgeImpl;

    @Inject
    public BrowserJavascriptBridge(JavascriptBridgeImpl kdBridge, Bus eventBus, FreemiumService freemiumService,
                                   PackageDomains packageDomains, UserManagementService userManagementService, AssetService assets,
                                   SharedPreferencesHelper sharedPrefHelper) {
        this.kdBridge = kdBridge;
        this.eventBus = eventBus;
        this.freemiumService = freemiumService;
        this.packageDomains = packageDomains;
        this.userManagementService = userManagementService;
        this.assetService = assets;
        this.sharedPrefHelper = sharedPrefHelper;

        tabBridgeImpl = new JavascriptBridgeImpl.TabBridgeInterface() {
            @Override
            public void displayTab(final String type, final String params) {
                localHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only "auto_connect" and "auto_save_url" are handled; any other type does
                        // nothing.
                        if (type.equals("auto_connect")) {
                            eventBus.post(new BrowserShowConnectingEvent());
                        }
                        else if (type.equals("auto_save_url")) {
                            // params must be a JSON object with a string "domain" and a boolean
                            // "update". If either is missing or has the wrong type, the
                            // JSONException is logged and neither the event nor the refresh
                            // happens.
                            try {
                                JSONObject json = new JSONObject(params);
                                String url = json.getString("domain");
                                boolean update = json.getBoolean("update");
                                // The title is looked up in the suggestion database using the
                                // domain and the non-public parts of that same domain.
                                String title = SuggestionDatabase.getInstance(kdBridge.getContext()).getTitle(url, JavascriptBridgeImpl.nonePublicDomainParts(url, url));
                                // For {"domain":"example.com","update":false} the auto-save event
                                // is posted with the looked-up title; when update is true no event
                                // is posted.
                                if (!update) {
                                    eventBus.post(new BrowserShowAutoSaveEvent(title, update));
                                }
                                // In both cases the asset list is reloaded with getAssets(true)
                                // one second later, unless unregistering removes this runnable
                                // first.
                                localHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PBLog.debug();
                                            assetService.getAssets(true);
                                        }
                                    },
                                    1000L);
                            }
                            catch (JSONException e) {
                                PBLog.error(e);
                            }
                        }
                    }
                });
            }

            @Override
            public void hideTab() {
                localHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new BrowserHideTabEvent());
                    }
                });
            }
        };

        csBridgeImpl = new JavascriptBridgeImpl.ContentScriptBridgeInterface() {
            @Override
            public void callContentScript(int tabId, String js) {
                // This call is not routed through localHandler, so the event is posted on
                // whichever thread kdBridge uses to call it.
                eventBus.post(new BrowserInjectJavascriptEvent(tabId, js));
            }
        };
    }

    public void registerBrowserJavascriptListeners() {
        // Tab and content-script callbacks reach the bus only after this method has run.
        kdBridge.addTabBridgeListener(tabBridgeImpl);
        kdBridge.addContentScriptBridgeListener(csBridgeImpl);
    }

    public void unregisterBrowserJavascriptListeners() {
        kdBridge.removeContentScriptBridgeListener(csBridgeImpl);
        kdBridge.removeTabBridgeListener(tabBridgeImpl);
        // This clears kdBridge callbacks tied to this instance's key. The next line then drops
        // every pending runnable on localHandler, including queued tab events and the delayed
        // asset refresh.
        kdBridge.removeCallbacksForParent(parentKey);
        localHandler.removeCallbacksAndMessages(null);
    }
}
