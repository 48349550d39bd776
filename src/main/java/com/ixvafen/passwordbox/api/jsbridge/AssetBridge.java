/*
 * Native side of the asset (saved password) operations, which are handled by a JavaScript side
 * reached through the bridge. Each public operation builds a JSON message and sends it with
 * bridge.nativeToBg along with a callback. The callback updates the in-memory asset list held by
 * pbCommunication and posts Otto bus events on the main thread so screens can react. getAssets and
 * refreshAssets both end in parseAssets on a new thread, which stores the raw JSON, rebuilds the
 * list and updates the tutorial state. createAsset and updateAsset call refreshAssets on success,
 * and deleteAsset calls it after every reply. Password decryption is done locally with keys from
 * the member and the session.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bugsense.trace.BugSenseHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.api.SessionPreferencesManager;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.business.BillingService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.event.AssetCountUpdatedEvent;
import com.ixvafen.passwordbox.event.CreateAssetEvent;
import com.ixvafen.passwordbox.event.DeleteAssetEvent;
import com.ixvafen.passwordbox.event.UpdateAssetEvent;
import com.ixvafen.passwordbox.otto.event.DataLoadedEvent;
import com.ixvafen.passwordbox.otto.event.DecryptionEvent;
import com.ixvafen.passwordbox.otto.event.InAppPurchaseReceiptEvent;
import com.ixvafen.passwordbox.otto.event.MemberValidationEvent;
import com.ixvafen.passwordbox.otto.event.PasswordDecryptedEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$Type;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSBridge class that provide access to javascript asset focused functions
 */
@Singleton
public class AssetBridge extends BaseBridge implements AssetService {

    final static String TAG = AssetBridge.class.getSimpleName();
    /**
     * Used both to receive purchase receipts and to post progress, result and count events; the
     * constructor registers this instance on it.
     */
    final Bus eventBus;

    /**
     * Holds the in-memory asset list that parseAssets rebuilds and deleteAsset edits, and supplies
     * the total sent in AssetCountUpdatedEvent.
     */
    @Inject
    PBCommunication pbCommunication;

    @Inject
    SharedPreferencesHelper sharedPrefsHelper;

    @Inject
    FreemiumService freemiumService;

    @Inject
    BillingService billingService;

    @Inject
    LocalStorageManager localStorageManager;

    @Inject
    SessionPreferencesManager sessionPrefsManager;

    @Inject
    UserManagementOffline userManagementOffline;

    /**
     * The constructor registers with the bus, so purchase receipts reach this instance. The
     * injected fields are already set here: BaseBridge injects the object from the graph.
     */
    @Inject
    public AssetBridge(PasswordBoxApplicationSupport context, Bus eventBus) {
        super(context);
        this.eventBus = eventBus;
        // Registering here lets the @Subscribe handler below fire once construction ends, and the
        // bus keeps a reference to this instance while it is registered.
        this.eventBus.register(this);
    }

    /**
     * A no-op, so messages passed to it, such as the full asset JSON in refreshAssets, are built
     * but never logged.
     */
    void trace(String msg) {
        // Tracing is disabled
    }

    /**
     * Gets the assets to the bridge
     */
    @Override
    public void getAssets(final boolean secondary) {
        new StringBuilder("getAssets(").append(secondary).append(")");
        PBLog.logDebug();
        // A secondary load skips the RUNNING decryption event, yet the callback still posts
        // COMPLETED on every reply.
        if(!secondary) {
            eventBus.post(new DecryptionEvent(DecryptionEvent.State.RUNNING));
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        bridge.nativeToBg(bridge.createJSONMsg("getAssets", data), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "onGetAssets") {

            @Override
            public void executeCallback(final String jsonAssets) {

                PBLog.logDebug();
                // Work after the reply runs on a new thread, so storing and parsing the asset JSON
                // stays off the thread that delivered the reply; only the bus post is moved to the
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Tell listeners on the main thread that decryption is completed
                        ThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                eventBus.post(new DecryptionEvent(DecryptionEvent.State.COMPLETED));
                            }
                        });

                        // Init billing service once the member is fetched
                        freemiumService.fetchMemberFromBackground(new Runnable() {
                            @Override
                            public void run() {
                                billingService.initBilling();
                            }
                        });

                        // Store the assets in the localStorage
                        localStorageManager.storeAssets(jsonAssets);

                        // Runs after the raw JSON is stored; parseAssets posts DataLoadedEvent and
                        // the new count itself.
                        parseAssets(jsonAssets);
                    }
                }).start();
            }
        });
    }

    /**
     * When a user purchases something, assets are refreshed.
     */
    @Subscribe
    public void handleInAppPurchaseReceiptEvent(InAppPurchaseReceiptEvent event) {
        // Reached through the constructor's register call; a purchase receipt triggers a full
        // reload of the asset list.
        refreshAssets();
    }

    /**
     * Refreshes the assets in the bridge.
     */
    @Override
    public void refreshAssets() {
        PBLog.logRefresh();
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Sends the same getAssets message as getAssets but posts no decryption events, and calls
        // refreshMember instead of fetching the member and starting billing.
        bridge.nativeToBg(bridge.createJSONMsg("getAssets", data), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "onRefreshAssets") {

            @Override
            public void executeCallback(final String jsonAssets) {
                trace("onRefreshAssets received " + jsonAssets);

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // refreshMember runs on this background thread before the assets are
                        // stored and parsed.
                        freemiumService.refreshMember();

                        // Store the assets in the localStorage
                        localStorageManager.storeAssets(jsonAssets);

                        parseAssets(jsonAssets);
                    }
                }).start();
            }
        });
    }

    /**
     * Create an asset in the bridge.
     */
    @Override
    public void createAsset(final AssetWrapper asset) {
        // STARTED is posted before the request, and the callback always posts the matching
        // FINISHED whatever the reply status.
        eventBus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));

        HashMap<String, Object> data = new HashMap<String, Object>();
        JSONObject assetJobj = new JSONObject();
        try {
            // String fields pass through escapeDoubleQuote; the URL is first given to
            // UrlHelper.addHttpPrefix.
            assetJobj.put("url", JavascriptBridgeImpl.escapeDoubleQuote(UrlHelper.addHttpPrefix(asset.asset.url)));
            assetJobj.put("type", "other");
            String domain = asset.getDomain();
            // A null or empty domain falls back to the asset name. For example, a name of Bank
            // with no domain sends domain Bank.
            assetJobj.put("domain", (TextUtils.isEmpty(domain)) ? asset.asset.name : domain);
            assetJobj.put("login", JavascriptBridgeImpl.escapeDoubleQuote(asset.asset.login));
            assetJobj.put("password", JavascriptBridgeImpl.escapeDoubleQuote(asset.asset.password));
            assetJobj.put("name", JavascriptBridgeImpl.escapeDoubleQuote(asset.asset.name));
            // Real newlines in the memo become the two characters backslash and n before escaping,
            // so the memo travels as a single line of text.
            assetJobj.put("memo", JavascriptBridgeImpl.escapeDoubleQuote(asset.getMemo().replace("\n", "\\n")));
            JSONObject settingsObj = new JSONObject();
            settingsObj.put("autologin", "1");
            settingsObj.put("password_reprompt", asset.isSettingsEnabled() ? "1" : "0");
            // settings is sent as an escaped JSON string, not as a nested object. autologin is
            // always 1, and password_reprompt is 1 only when isSettingsEnabled is true.
            assetJobj.put("settings", JavascriptBridgeImpl.escapeDoubleQuote(settingsObj.toString()));

            data.put("asset", assetJobj);
        } catch (JSONException e) {
            BugSenseHandler.sendException(e);
            PBLog.logError(e);
        }
        bridge.nativeToBg(bridge.createJSONMsg("createAsset", assetJobj), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "onCreateAsset") {

            @Override
            public void executeCallback(final String jsonAssets) {
                // A status of 2 marks a failed call
                final boolean success = JavascriptBridgeImpl.getStatus(jsonAssets) != 2;
                if (success) {
                    JsonParser jp = new JsonParser();
                    // A successful reply is a JSON array, and its first element is passed as is to
                    // processAsset before the full refresh.
                    JsonArray jar = (JsonArray) jp.parse(jsonAssets);
                    JsonObject jal = (JsonObject) jar.get(0);

                    AnalyticsToolbox.sendEvent(context,
                            "Created new password",
                            new Props("website_url", asset.getUrl(),
                                    "asset_title", asset.asset.name
                            )
                    );

                    bridge.processAsset(jal);
                    // refreshAssets reloads the list asynchronously and posts its own count
                    // through parseAssets when it finishes, after the count posted below.
                    refreshAssets();
                }

                // Result events go to the main thread; on failure a MemberValidationEvent follows
                // the FAILURE event.
                runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            eventBus.post(new AssetCountUpdatedEvent(pbCommunication.getTotalAssetCount()));
                            eventBus.post(new CreateAssetEvent(CreateAssetEvent.State.SUCCESS));
                        } else {
                            eventBus.post(new CreateAssetEvent(CreateAssetEvent.State.FAILURE));
                            eventBus.post(new MemberValidationEvent());
                        }

                        eventBus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
                    }
                });
            }
        });
    }



    /**
     * Updates an asset in the bridge.
     */
    @Override
    public void updateAsset(final AssetWrapper asset) {
        // Same flow as createAsset, but the asset is keyed by its id and the UPDATING_ASSET
        // progress type is used.
        eventBus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED, ServiceProgressIndicatorEvent$Type.UPDATING_ASSET));

        HashMap<String, Object> data = new HashMap<String, Object>();
        try {
            String url = UrlHelper.addHttpPrefix(asset.asset.url);
            JSONObject assetJobj = new JSONObject();
            assetJobj.put("id", asset.getAssetId());
            assetJobj.put("url", JavascriptBridgeImpl.escapeDoubleQuote(url));
            String domain = (asset != null) ? asset.getDomain() : null;
            // The domain is sent only when it is non-null; an empty string is still sent.
            if (domain != null) {
                assetJobj.put("domain", JavascriptBridgeImpl.escapeDoubleQuote(domain));
            }
            assetJobj.put("login", JavascriptBridgeImpl.escapeDoubleQuote(asset.asset.login));
            assetJobj.put("password", JavascriptBridgeImpl.escapeDoubleQuote(asset.asset.password));
            assetJobj.put("name", JavascriptBridgeImpl.escapeDoubleQuote(asset.asset.name));
            assetJobj.put("memo", JavascriptBridgeImpl.escapeDoubleQuote(asset.getMemo().replace("\n", "\\n")));
            JSONObject settingsObj = new JSONObject();
            settingsObj.put("autologin", "1");
            settingsObj.put("password_reprompt", asset.isSettingsEnabled() ? "1" : "0");
            assetJobj.put("settings", JavascriptBridgeImpl.escapeDoubleQuote(settingsObj.toString()));
            data.put("asset", assetJobj);
        } catch (JSONException e) {
            BugSenseHandler.sendException(e);
            PBLog.logError(e);
        }
        bridge.nativeToBg(bridge.createJSONMsg("updateAsset", data), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "onUpdateAsset") {

            @Override
            public void executeCallback(String jsonAssets) {
                final boolean success = JavascriptBridgeImpl.getStatus(jsonAssets) != 2;
                if (success) {
                    JsonParser jp = new JsonParser();
                    JsonArray jar = (JsonArray) jp.parse(jsonAssets);
                    JsonObject jal = (JsonObject) jar.get(0);
                    // The update reply nests the asset under an asset key inside the first array
                    // element, and only that inner object goes to processAsset.
                    JsonObject json = jal.getAsJsonObject("asset");
                    bridge.processAsset(json);
                    refreshAssets();
                }

                runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // Analytics for an edit is sent on the main thread after the reply,
                            // and only on success.
                            AnalyticsToolbox.sendEvent(context,
                                    "Edited a password",
                                    new Props("website_url", asset.getUrl(),
                                            "asset_title", asset.asset.name
                                    )
                            );
                            eventBus.post(new UpdateAssetEvent(UpdateAssetEvent.State.SUCCESS));
                        } else {
                            eventBus.post(new MemberValidationEvent());
                            eventBus.post(new UpdateAssetEvent(UpdateAssetEvent.State.FAILURE));
                        }

                        eventBus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.UPDATING_ASSET));
                    }
                });
            }
        });
    }

    /**
     * Deletes an asset from the bridge.
     */
    @Override
    public void deleteAsset(final AssetWrapper asset) {
        eventBus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED, ServiceProgressIndicatorEvent$Type.DELETING_ACCOUNT));

        HashMap<String, Object> data = new HashMap<String, Object>();
        // Only the asset id is sent in the delete message.
        data.put("id", asset.getAssetId());
        bridge.nativeToBg(bridge.createJSONMsg("deleteAsset", data), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "onDeleteAsset") {

            @Override
            public void executeCallback(String jsonAssets) {
                // Status 2 only queues a MemberValidationEvent. The reply is still parsed below,
                // and the local list is still searched with the id it returns.
                if (JavascriptBridgeImpl.getStatus(jsonAssets) == 2) {
                    // Revalidate the member after a failed deletion
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new MemberValidationEvent());
                        }
                    });
                }
                JsonParser jp = new JsonParser();
                JsonArray jar = (JsonArray) jp.parse(jsonAssets);
                JsonObject jal = (JsonObject) jar.get(0);

                // The id removed locally comes from the reply, not from the asset argument.
                long id = jal.get("id").getAsLong();
                boolean success1 = false;
                // Iterates over a copy so removeAsset can change the list held by pbCommunication
                // during the loop; only the first match is removed.
                ArrayList<AssetWrapper> clone = new ArrayList<AssetWrapper>(pbCommunication.getAssets());
                for (AssetWrapper asset : clone) {
                    if (asset.getAssetId() == id) {
                        pbCommunication.removeAsset(asset);
                        success1 = true;
                        break;
                    }
                }

                final boolean success2 = success1;
                runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        // DeleteAssetEvent and the new count are posted only when a matching asset
                        // was found; FINISHED is posted either way.
                        if (success2) {
                            AnalyticsToolbox.sendEvent(context,
                                    "Deleted password",
                                    new Props("website_url", asset.getUrl(),
                                            "asset_title", asset.asset.name
                                    )
                            );
                            eventBus.post(new DeleteAssetEvent());
                            eventBus.post(new AssetCountUpdatedEvent(pbCommunication.getTotalAssetCount()));
                        }

                        eventBus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.DELETING_ACCOUNT));
                    }
                });

                // The full reload runs for every reply, including failures, after the main-thread
                // post has been queued.
                refreshAssets();
            }
        });
    }

    /**
     * Called on the worker threads started by getAssets and refreshAssets. It clears the list
     * before bridge.parseAssets refills it, so readers between the two calls see no assets.
     */
    void parseAssets(String jsonAssets) {

        pbCommunication.clearAssets();
        bridge.parseAssets(jsonAssets);
        final int total = pbCommunication.getTotalAssetCount();

        // Tutorial state follows the count: 0 assets gives 0, exactly 1 gives 2 unless the state
        // is already 3, and any other positive count gives 3. For example, a total of 1 with state
        // 3 falls to the last branch and stays 3, and a total of 4 gives 3.
        if (total <= 0) {
            sharedPrefsHelper.setTutorialState(0);
        } else if (total == 1 && sharedPrefsHelper.getTutorialState() != 3) {
            sharedPrefsHelper.setTutorialState(2);
        } else if (total > 0) {
            sharedPrefsHelper.setTutorialState(3);
        }

        runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                eventBus.post(new DataLoadedEvent(DataLoadedEvent.State.SUCCEEDED, DataLoadedEvent.Type.ASSET));
                // The count is read again when the runnable runs on the main thread, so it can
                // differ from total if the list changed in between.
                eventBus.post(new AssetCountUpdatedEvent(pbCommunication.getTotalAssetCount()));
            }
        });
    }

    /**
     * Returns null when any step throws, and the empty string when an enabled asset has no
     * password key.
     */
    public String decryptPasswordSync(AssetWrapper asset) {
        String res = null;
        try {
            // For enabled assets, the member's k_kek is decrypted with the session kek to get
            // k_uek, and k_uek then decrypts the asset's password key, which becomes the result.
            // Other assets have their stored password decrypted directly with getPasswordKey.
            if (asset.enabled) {

                String kAssetKek = asset.getPasswordKey();
                // k_uek is derived before the empty-key check, so a null member makes this path
                // throw and return null even for an asset with no key.
                String k_uek = SimpleCryptoUtils.decryptData(freemiumService.member.getK_kek(), sessionPrefsManager.kek);
                if (TextUtils.isEmpty(kAssetKek)) {
                    res = "";
                } else {
                    res = SimpleCryptoUtils.decryptData(kAssetKek, k_uek);
                }
            } else {
                res = SimpleCryptoUtils.decryptData(asset.asset.password, asset.getPasswordKey());
            }
        } catch (Exception e) {
            BugSenseHandler.sendException(e);
            PBLog.logDecryptError();
        }

        return res;
    }

    @Override
    public void decryptPassword(final AssetWrapper asset) {

        // Runs decryptPasswordSync on the main looper and posts PasswordDecryptedEvent only for a
        // non-null result, so a failed decryption posts no event.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                String res = decryptPasswordSync(asset);

                if (res != null) {
                    eventBus.post(new PasswordDecryptedEvent(asset.getAssetId(), res));
                }
            }
        });
    }

    /**
     * @deprecated Use ThreadUtil.post instead
     */
    @Deprecated
    static void runOnMainThread(Context context, Runnable r) {
        // Creates a new Handler on the context's main looper for each call; the runnable is queued
        // rather than run inline, even when the caller is already on the main thread.
        new Handler(context.getMainLooper()).post(r);
    }

}
