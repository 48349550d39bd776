/*
 * Android service that runs autofill actions requested by intents, each routed by its action
 * string to one handler in a map built in the constructor. Intents are queued on the service's own
 * HandlerThread and handled one at a time, so handlers never run concurrently with each other. For
 * other apps it fills detected login or checkout fields by pasting text through accessibility
 * nodes. For Chrome it pastes a javascript: snippet into the URL bar, taken from the websocket
 * server. Screen, state machine and credential access go through static fields shared with other
 * code: lastNodeInfo and credProviderReady. The current session state arrives as bus events.
 */
package com.ixvafen.autofiller;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.autofiller.db.OverlayDAO;
import com.ixvafen.autofiller.model.AssetMobileUrl;
import com.ixvafen.autofiller.model.FieldType;
import com.ixvafen.autofiller.model.FormalFormType;
import com.ixvafen.autofiller.model.OverlayInfo;
import com.ixvafen.autofiller.model.OverlayInfoBuilder;
import com.ixvafen.autofiller.model.SignatureField;
import com.ixvafen.autofiller.model.SimpleSignature;
import com.ixvafen.autofiller.state.AppAutoFillerSharedState;
import com.ixvafen.autofiller.state.BrowserAutoFillerSharedState;
import com.ixvafen.autofiller.utils.AutoFillerUtils;
import com.ixvafen.passwordbox.PBApplication;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.keyboard.CredentialProviderEventListener;
import com.ixvafen.passwordbox.keyboard.CredentialProviderInterface;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.tools.CountryProvider;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.ixvafen.toolbox.GeneralContextTools;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import wei.mark.standout.StandOutWindow;

public class AutoFillerService extends IntentService {

    /**
     * One handler per intent action; it runs on the service's handler thread and receives the
     * whole intent so it can read its own extras.
     */
    interface ActionHandler {
        void handleAction(Intent data);
    }

    /**
     * Chooses the overlay and injection path; it travels by name in the INTENT_DATA_TARGET extra
     * and is read back with Target.valueOf.
     */
    public enum Target {
        EXTERNAL_APP,
        CHROME
    }

    /**
     * Action strings are looked up as keys in the handlers map; an intent whose action is not a
     * key is logged and dropped.
     */
    static final String INTENT_ACTION_CHROME_INJECT_CHECKOUT = "CHROME_INJECT_CHECKOUT";
    static final String INTENT_ACTION_CHROME_INJECT_LOGIN = "CHROME_INJECT_LOGIN";
    static final String INTENT_ACTION_CHROME_INJECT_URL = "INTENT_ACTION_CHROME_INJECT_URL";
    static final String INTENT_ACTION_CHROME_CLOSED = "CHROME_CLOSED";
    static final String INTENT_ACTION_CHROME_TUTORIAL = "CHROME_TUTORIAL";
    static final String INTENT_ACTION_CHROME_LOGIN_ATTEMPT = "CHROME_LOGIN_ATTEMPT";
    static final String INTENT_ACTION_CHROME_REPROMPT_PWD = "CHROME_REPROMPT_PWD";
    static final String INTENT_ACTION_CHROME_REPROMPT_PWD_VALID = "CHROME_REPROMPT_VALID_PWD";
    static final String INTENT_ACTION_CHROME_REPROMPT_PWD_INVALID = "CHROME_REPROMPT_INVALID_PWD";
    static final String INTENT_ACTION_AUTO_INJECTION = "AUTO_INJECTION";
    static final String INTENT_ACTION_OVERLAY_CLOSED = "OVERLAY_CLOSED";
    static final String INTENT_ACTION_OVERLAY_OPENED = "OVERLAY_OPENED";

    /**
     * Extra keys read by the handlers; parcelable extras carry the asset, card or identity to
     * fill.
     */
    static final String INTENT_DATA_ASSET = "INTENT_DATA_ASSET";
    static final String INTENT_DATA_CREDIT_CARD = "INTENT_DATA_CREDIT_CARD";
    static final String INTENT_DATA_IDENTITY = "INTENT_DATA_IDENTITY";
    static final String INTENT_DATA_MESSAGE = "INTENT_DATA_MESSAGE";
    static final String INTENT_DATA_REVERT_URL = "INTENT_DATA_REVERT_URL";
    static final String INTENT_DATA_ASSET_ID = "INTENT_DATA_ASSET_ID";
    static final String INTENT_DATA_CLEAN_STATE = "INTENT_DATA_CLEAN_STATE";
    static final String INTENT_DATA_FORCE_COPY = "INTENT_DATA_FORCE_COPY";

    static final String INTENT_ACTION_SCREEN_VISIBLE = "SCREEN_VISIBLE";
    static final String INTENT_ACTION_SCREEN_NOT_VISIBLE = "SCREEN_NOT_VISIBLE";
    static final String INTENT_ACTION_COPY_USERNAME = "COPY_USERNAME";
    static final String INTENT_ACTION_COPY_PASSWORD = "COPY_PASSWORD";
    static final String INTENT_DATA_FORM_TYPE = "INTENT_DATA_FORM_TYPE";
    static final String INTENT_DATA_TARGET = "INTENT_DATA_TARGET";
    static final String INTENT_DATA_STATE = "INTENT_DATA_STATE";
    static final String INTENT_DATA_URL = "INTENT_DATA_URL";

    /**
     * Filled by initHandlers. Every handler is an inner object of this service instance and calls
     * back into it.
     */
    private Map<String, ActionHandler> handlers;


    private static final String AUTO_FILLER_SERVICE = "AUTO_FILLER_SERVICE";
    private static final String SAMSUNG_MANUFACTURER = "samsung";
    /**
     * Sixty seconds: when fingerprint or PIN unlock is configured and the last unlock is older
     * than this, the overlay opens in a quick-unlock state instead of listing items.
     */
    private static final long MAX_QUICK_UNLOCK_TIME = 60000L;
    /**
     * Pause, in milliseconds, taken on Samsung devices around clipboard and paste steps.
     */
    private static final long MS_SLEEP_INJECTION = 200L;

    /**
     * The handler map is built here, before onCreate, so it exists for the first intent; the
     * handlers touch injected fields only when they run, which is after onCreate has injected
     * them.
     */
    public AutoFillerService() {
        super(AUTO_FILLER_SERVICE);
        initHandlers();
    }

    static final String TAG = AutoFillerService.class.getSimpleName();

    /**
     * Injected fields are set by objectGraph.inject in onCreate and are null before it runs.
     */
    @Inject
    SharedPreferencesHelper sharedPrefs;
    @Inject
    CredentialProviderInterface credentialProvider;
    @Inject
    AutoFillerStateMachine stateMachine;
    @Inject
    BrowserMachine browserMachine;
    @Inject
    OverlayDAO overlayDao;
    @Inject
    BrowserAutoFillerSharedState browserAutoFillerSharedState;
    @Inject
    AppAutoFillerSharedState appAutoFillerSharedState;
    @Inject
    OverlayWebSocketServer webSocketServer;
    @Inject
    SessionManager sessionManager;

    @Inject
    Bus eventBus;
    /**
     * Last state posted on the bus; while it is still null, the user counts as not logged in.
     */
    private SessionState currentSessionState;

    /**
     * Set by findAssets from the URL extra, and set to null when that extra is absent;
     * onBrowserInjectUrlBack pastes only while it is non-null.
     */
    private String currentUrl;

    private CountryProvider countryProvider;

    private ObjectGraph objectGraph;

    /**
     * Set in onCreate and read in onStart and onDestroy; volatile so every thread that reads them
     * sees the assigned values.
     */
    private volatile Looper serviceLooper;
    private volatile ServiceHandler serviceHandler;

    /**
     * Starts the AutoFillerService.
     *
     * @param applicationContext Context
     */
    public static void invokeService(Context applicationContext) {
        // The intent carries no action, so when it reaches onHandleIntent it matches no handler
        // and is only logged; its effect is to create the service if it is not running.
        applicationContext.startService(new Intent(applicationContext, AutoFillerService.class));
    }

    /**
     * Root node of the screen last reported to addNodeInfo; static and shared with other code, it
     * is cleared only by the screen-not-visible handler and gates detection and injection.
     */
    static AccessibilityNodeInfo lastNodeInfo;

    final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }


    /**
     * A null argument is ignored, so the previous node stays in use until the screen-not-visible
     * handler clears it.
     */
    public static void addNodeInfo(AccessibilityNodeInfo lastNodeInfo) {
        if (lastNodeInfo != null) {
            AutoFillerService.lastNodeInfo = lastNodeInfo;
        }
    }

    /**
     * Set to true by the provider listener in onCreate and never reset in this class; while false,
     * lookups return empty lists and decryption is skipped in favour of an empty string.
     */
    static boolean credProviderReady = false;

    private static boolean isSamsungDevice() {
        // Matches case-insensitively anywhere in the manufacturer name; a null manufacturer counts
        // as not Samsung.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(SAMSUNG_MANUFACTURER);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must run before the listener and the bus registration below, since both use
        // injected fields.
        objectGraph = ((PBApplication) this.getApplicationContext()).getObjectGraph();
        objectGraph.inject(this);
        credentialProvider.setEventListener(new CredentialProviderEventListener() {
            @Override
            public void providerReadyEvent() {
                credProviderReady = true;
            }
        });
        // All intents run on this thread in the order received, so each handler may use
        // lastNodeInfo and the other fields without interleaving with another handler.
        HandlerThread thread = new HandlerThread("IntentService[" + AUTO_FILLER_SERVICE + "]");
        thread.start();

        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(this.serviceLooper);
        // Overlay windows left open by an earlier service instance are closed before any new
        // intent can open them.
        StandOutWindow.closeAll(this, OverlayWindow.class);
        StandOutWindow.closeAll(this, OverlayTutorialWindow.class);
        StandOutWindow.closeAll(this, OverlayBrowserTutorialWindow.class);
        // Registration lets handleSessionState track the session; it is undone in onDestroy.
        eventBus.register(this);
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        // Intents go to this service's own handler rather than to the parent's queue, and the
        // service is not stopped after each intent; arg1 carries the start id, but handleMessage
        // does not read it.
        final Message msg = this.serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        this.serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        this.onStart(intent, startId);
        // START_STICKY asks the system to recreate the service after it is killed; a restart can
        // deliver a null intent, which onHandleIntent only logs.
        return IntentService.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the handler thread; intents still queued are not handled.
        this.serviceLooper.quit();
        eventBus.unregister(this);
        objectGraph = null;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null; // we don't allow binding, we are just using intents
    }

    @Override
    protected void onHandleIntent(Intent data) {
        try {
            if (data != null) {
                String action = data.getAction();
                // The websocket server is started before every recognized action, so the browser
                // handlers can ask it for snippets; unrecognized actions never start it.
                if (action != null && handlers != null && handlers.get(action) != null) {
                    startWebSocketServer();
                    handlers.get(action).handleAction(data);
                } else {
                    PBLog.warn(TAG, "Unrecognized intent!!; intent = " + data + ", action = " + action);
                }
            } else {
                PBLog.warn(TAG, "Received null intent");
            }
        } catch (Throwable e) {
            PBLog.error(TAG, "onHandleIntent: Exception class:" + e.getClass().toString());
            if (e instanceof Exception) {
                BugSenseHandler.sendException((Exception) e);
            }
        }
        // An explicit collection is requested after every intent, whether it succeeded or not.
        System.gc();
    }

    /**
     * Starts the websocket server if it isn't started yet.
     */
    private void startWebSocketServer() {
        try {
            // The field is normally injected; if it is null a server is built for this service. A
            // failed start is logged and reported, and the action still runs.
            if (webSocketServer == null) {
                webSocketServer = new OverlayWebSocketServer(this);
                webSocketServer.start();
            } else if (!webSocketServer.isRunning()) {
                webSocketServer.start();
            }
        } catch (Exception e) {
            PBLog.error(TAG, "Couldn't start WebSocket server");
            PBLog.logException(TAG, e);
            BugSenseHandler.sendException(e);
        }
    }

    /**
     * Sixteen actions map to handlers; the null check makes a second call leave the existing map
     * untouched.
     */
    private void initHandlers() {
        if (handlers == null) {
            handlers = new HashMap<>();
            handlers.put(INTENT_ACTION_CHROME_INJECT_CHECKOUT, getBrowserInjectCheckoutHandler());
            handlers.put(INTENT_ACTION_CHROME_INJECT_LOGIN, getBrowserInjectLoginHandler());
            handlers.put(INTENT_ACTION_CHROME_CLOSED, getBrowserClosedHandler());
            handlers.put(INTENT_ACTION_CHROME_TUTORIAL, getBrowserTutorialDisplayedHandler());
            handlers.put(INTENT_ACTION_CHROME_LOGIN_ATTEMPT, getBrowserLoginAttemptHandler());
            handlers.put(INTENT_ACTION_CHROME_INJECT_URL, getBrowserInjectUrlHandler());
            handlers.put(INTENT_ACTION_CHROME_REPROMPT_PWD, getBrowserRepromptPwdHandler());
            handlers.put(INTENT_ACTION_CHROME_REPROMPT_PWD_VALID, getBrowserRepromptPwdHandlerValid());
            handlers.put(INTENT_ACTION_CHROME_REPROMPT_PWD_INVALID, getBrowserRepromptPwdHandlerInvalid());
            handlers.put(INTENT_ACTION_SCREEN_VISIBLE, getScreenVisibleHandler());
            handlers.put(INTENT_ACTION_SCREEN_NOT_VISIBLE, getScreenNotVisibleHandler());
            handlers.put(INTENT_ACTION_AUTO_INJECTION, getAutoInjectionHandler());
            handlers.put(INTENT_ACTION_COPY_USERNAME, getCopyUsernameHandler());
            handlers.put(INTENT_ACTION_COPY_PASSWORD, getCopyPasswordHandler());
            handlers.put(INTENT_ACTION_OVERLAY_CLOSED, getOverlayClosedHandler());
            handlers.put(INTENT_ACTION_OVERLAY_OPENED, getOverlayOpenedHandler());
        }
    }

    public AccessibilityNodeInfo findUrlBar() {
        return browserMachine.getUrlBar();
    }

    @TargetApi(18)
    final void onBrowserLoginOverlayClick(Context applicationContext, AssetWrapper wrapper) {
        try {
            // The snippet from the websocket server gets a trailing newline before it is pasted
            // into the URL bar; any failure, including a null URL bar, is caught and logged.
            injectJavascriptlet(applicationContext, webSocketServer.getBookmarkletForLogin(wrapper) + "\n");
        } catch (Throwable e) {
            PBLog.errorMessage(TAG, "onBrowserLoginOverlayClick failed" + e.getLocalizedMessage());
        }
    }

    @TargetApi(18)
    final void onBrowserCheckoutOverlayClick(Context applicationContext, CreditCardItem ccItem, IdentityItem id) {
        try {
            injectJavascriptlet(applicationContext, webSocketServer.getBookmarkletForCheckout(ccItem, id) + "\n");
        } catch (Throwable e) {
            PBLog.errorMessage(TAG, "onBrowserCheckoutOverlayClick failed" + e.getLocalizedMessage());
        }
    }

    /**
     * Performs the paste. When chromeStripsJavascript is true, the prefix goes in as two pastes:
     * first "ja", then "vascript:" plus the script at the cursor. No single paste then holds the
     * whole "javascript:" text, yet the bar ends with "javascript:" followed by the script. A null
     * URL bar throws here, and the callers catch it.
     */
    private void injectJavascriptlet(Context applicationContext, String script) {
        AccessibilityNodeInfo urlBar = findUrlBar();

        if (browserMachine.chromeStripsJavascript()) {
            GeneralContextTools.copyToClipboard(applicationContext, "ja");
            urlBar.performAction(32); // long click
            urlBar.performAction(32768); // paste

            GeneralContextTools.copyToClipboard(applicationContext, "vascript:" + script);
            urlBar.performAction(32768); // paste
        } else {
            // always prepend "javascript:" as we are automating the app!
            GeneralContextTools.copyToClipboard(applicationContext, "javascript:" + script);
            urlBar.performAction(32); // long click
            urlBar.performAction(32768); // paste
        }
    }

    private ActionHandler getScreenVisibleHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // Both a known screen node and a non-empty form type are needed; otherwise nothing
                // is shown and the state machine is not told.
                if (lastNodeInfo == null) {
                    PBLog.warnMissing(TAG);
                    return;
                }
                String formType = data.getStringExtra(AutoFillerService.INTENT_DATA_FORM_TYPE);
                if (formType == null || formType.isEmpty()) {
                    PBLog.warnMissing(TAG);
                    return;
                }

                processIdentifiedScreen(data);
            }
        };
    }

    final void processIdentifiedScreen(Intent data) {
        OverlayViewState overlayState = OverlayViewState.IDLE;
        Map<String, Object> parameters;

        // A missing or unknown target name makes valueOf throw; onHandleIntent catches it and no
        // overlay opens.
        final Target target = Target.valueOf(data.getStringExtra(INTENT_DATA_TARGET));
        String formType = data.getStringExtra(INTENT_DATA_FORM_TYPE);
        parameters = new HashMap<>();

        // The checks run in order. Logged out or provider not ready wins first, then an expired
        // quick unlock, and only then the form type. For example, with a PIN configured and the
        // last unlock 90000 ms ago, 90000 > 60000 gives DISABLED_QUICK_UNLOCK_PINCODE. A missing
        // unlock time defaults to 0, so it always counts as expired.
        if (isUserNotLoggedIn() || !credProviderReady) {
            // When auto-login is enabled, the state shows the session as not active instead of not
            // logged in.
            overlayState = sessionManager.isAutoLoginEnabled() ? OverlayViewState.DISABLED_NOT_ACTIVE : OverlayViewState.DISABLED_NOT_LOGGED_IN;
            setEmptyDefaultParameters(formType, parameters);
        } else if (quickUnlockActive() && System.currentTimeMillis() - sharedPrefs.prefs.getLong("pref_last_unlock_time", 0L) > MAX_QUICK_UNLOCK_TIME) {
            overlayState = sharedPrefs.isFingerprintUnlockEnabled() ?
                    OverlayViewState.DISABLED_QUICK_UNLOCK_FINGERPRINT : (sharedPrefs.isPinCodeConfigured() ?
                    OverlayViewState.DISABLED_QUICK_UNLOCK_PINCODE : OverlayViewState.DISABLED_NOT_LOGGED_IN);
            setEmptyDefaultParameters(formType, parameters);
        } else if (formType.contains(FormalFormType.ASSET.name())) {
            ArrayList<AssetWrapper> assets = findAssets(data);
            parameters.put(FormalFormType.ASSET.name(), assets);
            overlayState = getOverlayViewStateForAsset(assets, target, data);
        } else if (formType.contains(FormalFormType.CREDIT_CARD.name())) {

            List<CreditCardItem> cards = findCreditCards();
            parameters.put(FormalFormType.CREDIT_CARD.name(), cards);
            overlayState = getOverlayViewStateForCreditCard(cards, target);

            if (formType.contains(FormalFormType.PERSONAL_ID.name())) {
                List<IdentityItem> identities = findPersonalIds();
                parameters.put(FormalFormType.PERSONAL_ID.name(), identities);
            }
        } else {
            // A form type naming neither assets nor cards opens no overlay and sends no state
            // machine event.
            PBLog.debug(TAG, "Skipping screen detection overlay Action");
            return;
        }

        openOverlay(data, overlayState, parameters, target);
    }

    /**
     * An empty list is stored under the form's key, so the disabled overlay still receives the
     * list it expects; a form naming both types gets only the ASSET entry.
     */
    private void setEmptyDefaultParameters(String formType, Map parameters) {
        if (formType.contains(FormalFormType.ASSET.name())) {
            parameters.put(FormalFormType.ASSET.name(), new ArrayList<AssetWrapper>());
        } else if (formType.contains(FormalFormType.CREDIT_CARD.name())) {
            parameters.put(FormalFormType.CREDIT_CARD.name(), new ArrayList<CreditCardItem>());
        }
    }

    private boolean quickUnlockActive() {
        return sharedPrefs.isFingerprintUnlockEnabled() || sharedPrefs.isPinCodeConfigured();
    }

    @Subscribe
    public void handleSessionState(SessionState sessionState) {
        currentSessionState = sessionState;
    }

    private boolean isUserNotLoggedIn() {
        // Any state other than ACTIVE, including no event yet, counts as not logged in.
        return currentSessionState != SessionState.ACTIVE;
    }

    private void openOverlay(Intent data, OverlayViewState overlayState, Map<String, Object> parameters, Target target) {
        // An IDLE state opens nothing and instead reports the interaction as complete to the state
        // machine.
        if (overlayState == OverlayViewState.IDLE) {
            PBLog.warn(TAG, "Got EXIT viewState: reporting to state machine");
            stateMachine.processEvent(new AutoFillerStateMachine.Event(AutoFillerStateMachine.EventType.USER_INTERACTION_COMPLETE));
        } else {
            if (target == Target.CHROME) {
                String url = data.getStringExtra(INTENT_DATA_URL);
                OverlayWindow.showBrowserOverlay(getApplicationContext(), overlayState, url, parameters);
            } else {
                // The type is APP when asset items are present and CHECKOUT otherwise; it is part
                // of the key used to look up the saved overlay position.
                String type = "CHECKOUT";
                if (parameters.containsKey(FormalFormType.ASSET.name())) {
                    type = "APP";
                }
                String packageName = appAutoFillerSharedState.getSimpleSignature().getPackageName();

                // display the tutorial overlay if never has been triggered
                if (currentSessionState == SessionState.ACTIVE && sharedPrefs.getOverlayTutorialState() == -1) {
                    int overlaySizeOffset = (int) getResources().getDimension(R.dimen.standard_select_dot)
                            + (int) getResources().getDimension(R.dimen.standard_button_overlay_size);

                    OverlayTutorialWindow.show(getApplicationContext(), OverlayTutorialWindow.class, 2);
                    OverlayWindow.showAppOverlayForTutorial(getApplicationContext(), overlayState, parameters, appAutoFillerSharedState.getSimpleSignature(), overlaySizeOffset, type);
                } else {
                    // Saved overlay info is looked up per package, screen orientation and type.
                    // When none is saved, a default is built. An overlay the user dismissed is not
                    // shown, and no state machine event is sent in that case.
                    overlayDao.open();
                    OverlayInfo info = overlayDao.getAppOverlayInfo(packageName,
                            getResources().getConfiguration().orientation, type);

                    if (info == null) {
                        info = OverlayInfoBuilder.createAppOverlay(getApplicationContext(), packageName, type);
                    }
                    if (!info.isDismissed()) {
                        OverlayWindow.showAppOverlay(getApplicationContext(), overlayState, parameters, info);
                    }
                }
            }
        }
    }

    /**
     * A null or empty list gives DISABLED_NO_ELEMENT. Any other list gives AUTO_INJECTION, which
     * opens the checkout overlay.
     */
    @SuppressWarnings("unused")
    private OverlayViewState getOverlayViewStateForCreditCard(List<CreditCardItem> cards, Target target) {
        OverlayViewState overlayState = OverlayViewState.IDLE;
        if (cards == null || cards.isEmpty()) {
            overlayState = OverlayViewState.DISABLED_NO_ELEMENT;
        } else {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            overlayState = OverlayViewState.AUTO_INJECTION;
        }
        return overlayState;
    }

    /**
     * Picks the overlay state for login forms. An empty list gives DISABLED_NO_ELEMENT. An SDK
     * below 18, or any FORCE_COPY extra, gives MANUAL_COPY. Other apps get AUTO_INJECTION. Chrome
     * gets AUTO_INJECTION only when the detected mobile URL's note has mode ONE_TAP or NONE, and
     * MANUAL_COPY otherwise, including when there is no URL or note.
     */
    private OverlayViewState getOverlayViewStateForAsset(List<AssetWrapper> accounts, Target target, Intent data) {
        OverlayViewState overlayState = OverlayViewState.IDLE;
        if (accounts.isEmpty()) {
            overlayState = OverlayViewState.DISABLED_NO_ELEMENT;
        } else if (Build.VERSION.SDK_INT < 18 || data.hasExtra(INTENT_DATA_FORCE_COPY)) {
            overlayState = OverlayViewState.MANUAL_COPY;
        } else {
            if (target == Target.EXTERNAL_APP) {
                overlayState = OverlayViewState.AUTO_INJECTION;
            } else if (target == Target.CHROME) {
                AssetMobileUrl assetMobileUrl = browserAutoFillerSharedState.getDetectedAssetMobileUrl();
                if (assetMobileUrl != null) {
                    com.ixvafen.autofiller.model.AssetMobileUrlJsonNote note = assetMobileUrl.parseJsonNote();
                    if (note != null && (note.mode == com.ixvafen.autofiller.model.AssetMobileUrlMode.ONE_TAP || note.mode == com.ixvafen.autofiller.model.AssetMobileUrlMode.NONE)) {
                        return OverlayViewState.AUTO_INJECTION;
                    }
                }
                overlayState = OverlayViewState.MANUAL_COPY;
            }
        }
        return overlayState;
    }

    private ActionHandler getBrowserInjectUrlHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // Puts back the URL shown before the snippet was pasted.
                onBrowserInjectUrlBack(getApplicationContext());
            }
        };
    }

    private ActionHandler getBrowserRepromptPwdHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // The browser machine enters REPROMPT_PWD before the overlay closes, whichever
                // state the intent names.
                browserMachine.injectState(BrowserMachine.BrowserState.REPROMPT_PWD);
                // The overlay state arrives by name in the INTENT_DATA_STATE extra. Only
                // AUTO_INJECTION restores the previous URL before the overlay closes.
                if (OverlayViewState.AUTO_INJECTION.name().equals(data.getStringExtra(AutoFillerService.INTENT_DATA_STATE))) {
                    AutoFillerService.this.onBrowserInjectUrlBack(getApplicationContext());
                }
                OverlayWindow.closeOverlay(getApplicationContext(), Target.CHROME);
            }
        };
    }

    private ActionHandler getBrowserRepromptPwdHandlerValid() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                OverlayWindow.closeOverlay(getApplicationContext(), Target.CHROME);
                // A missing asset id is stored as 0.
                browserAutoFillerSharedState.setLastValidAssetId(data.getLongExtra(AutoFillerService.INTENT_DATA_ASSET_ID, 0L));
                browserMachine.injectState(BrowserMachine.BrowserState.REPROMPT_VALID_PWD);
            }
        };
    }

    private ActionHandler getBrowserRepromptPwdHandlerInvalid() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // A rejected password forgets the last validated asset and returns the browser
                // machine to IDLE.
                browserAutoFillerSharedState.resetLastValidAssetId();
                browserMachine.injectState(BrowserMachine.BrowserState.IDLE);
            }
        };
    }

    @TargetApi(18)
    final void onBrowserInjectUrlBack(Context applicationContext) {
        try {
            PBLog.debug(TAG, "Injecting back the URL");
            AccessibilityNodeInfo urlBar = findUrlBar();

            String url = browserMachine.getLastCheckedkUrl();
            if (urlBar == null || url == null || url.equals(urlBar.getText().toString())) {
                // clear!
                GeneralContextTools.copyToClipboard(applicationContext, "");
            } else {
                GeneralContextTools.copyToClipboard(applicationContext, url);
            }

            if (urlBar != null && currentUrl != null) {
                urlBar.performAction(32, new Bundle()); // long click
                urlBar.performAction(32768); // paste
            }

        } catch (Exception e) {
            PBLog.debug(TAG, "onBrowserInjectUrlBack: could not set text in url bar");
        }
    }

    /**
     * Returns assets whose URL domain equals the page domain, ignoring case, or ends with a dot
     * plus that domain. For a page domain "example.com", the asset domains "example.com" and
     * "login.example.com" match, but "badexample.com" does not. An empty list is returned while
     * the provider is not ready or the URL is empty.
     */
    ArrayList<AssetWrapper> findAssetsByURL(String url) {
        ArrayList<AssetWrapper> foundAssets = new ArrayList<>();
        if (credProviderReady) {
            final String domain = AnalyticsToolbox.extractDomain(url);
            final List<AssetWrapper> assets = credentialProvider.getAssets();
            if (assets != null && !assets.isEmpty() && url != null && !url.isEmpty()) {
                for (AssetWrapper account : assets) {
                    // The asset's domain must equal the page domain or be a subdomain of it.
                    String assetUrlDomain = AnalyticsToolbox.extractDomain(account.asset.url);
                    if (assetUrlDomain != null && (assetUrlDomain.equalsIgnoreCase(domain)
                            || assetUrlDomain.toLowerCase().endsWith("." + domain))) {
                        foundAssets.add(account);
                    }
                }
            }
        }
        return foundAssets;
    }

    /**
     * A URL extra selects the domain search. Without one, assets are kept whose domain, reduced by
     * UrlHelper.getDomain, equals the signature's asset name ignoring case; that path also needs a
     * known screen node. The returned list is never null.
     */
    private ArrayList<AssetWrapper> findAssets(Intent data) {
        ArrayList<AssetWrapper> foundAssets = new ArrayList<>();

        if (credProviderReady) {
            currentUrl = data.getStringExtra(INTENT_DATA_URL);

            String urlToSearch = currentUrl;
            if (urlToSearch != null) {
                foundAssets = findAssetsByURL(urlToSearch);
            } else {
                SimpleSignature signature = appAutoFillerSharedState.getSimpleSignature();
                String matchedApplication = signature.getAssetName();
                final List<AssetWrapper> assets = credentialProvider.getAssets();
                if (assets != null && !assets.isEmpty() && lastNodeInfo != null) {
                    for (AssetWrapper account : assets) {
                        String assetDomain = account.asset.domain;
                        if (assetDomain != null && UrlHelper.getDomain(assetDomain).toLowerCase().equals(matchedApplication.toLowerCase())) {
                            foundAssets.add(account);
                        }
                    }
                }
            }
        }
        return foundAssets;
    }

    /**
     * The provider's list is returned as is and may be null; getOverlayViewStateForCreditCard
     * treats null like an empty list.
     */
    private List<CreditCardItem> findCreditCards() {
        List<CreditCardItem> creditCardItems = new ArrayList<>();
        if (credProviderReady) {
            creditCardItems = credentialProvider.getCreditCardItems();
        }
        return creditCardItems;
    }

    private List<IdentityItem> findPersonalIds() {
        List<IdentityItem> profileItems = new ArrayList<>();
        if (credProviderReady) {
            profileItems = credentialProvider.getIdentityItems();
        }
        return profileItems;
    }

    private ActionHandler getScreenNotVisibleHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // Clearing the node makes later injection and detection skip this screen until
                // addNodeInfo sets a new one.
                lastNodeInfo = null;
                OverlayWindow.closeOverlay(AutoFillerService.this.getApplicationContext(), Target.EXTERNAL_APP);
            }
        };
    }

    private ActionHandler getCopyUsernameHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // The username goes straight to the clipboard without decryption; the analytics
                // referrer depends only on whether the target is CHROME.
                AssetWrapper assetWrapper = data.getParcelableExtra(INTENT_DATA_ASSET);
                GeneralContextTools.copyToClipboard(getApplicationContext(), assetWrapper.asset.login);
                Toast.makeText(getApplicationContext(), R.string.account_username_copied, Toast.LENGTH_SHORT).show();
                String targetName = data.getStringExtra(INTENT_DATA_TARGET);
                String referrerName = Target.CHROME.name().equals(targetName) ?
                        "1-tap_chrome_accessibility_overlay"
                        : "1-tap_3rd_party_accessibility_overlay";
                AnalyticsToolbox.sendSignal(getApplicationContext(), "Copied username to clipboard", new Props("context_package_name", referrerName));
            }
        };
    }

    private ActionHandler getCopyPasswordHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // The decrypted password is copied and cleared after 120000 ms, two minutes, but
                // only if the clipboard still holds exactly that value, so a later copy is left
                // alone. When the provider is not ready, the callback runs with an empty string
                // and still shows the copied toast.
                final com.ixvafen.passwordbox.keyboard.CredentialProviderInterface$DecryptedItemCallback itemCallbackAction = new com.ixvafen.passwordbox.keyboard.CredentialProviderInterface$DecryptedItemCallback() {
                    @Override
                    public void decryptedValue(final String value) {
                        GeneralContextTools.copyToClipboard(getApplicationContext(), value);
                        Toast.makeText(getApplicationContext(), R.string.account_password_copied, Toast.LENGTH_SHORT).show();

                        // clear clipboard if unchanged in 2 minutes
                        ThreadUtil.postDelayed2(new Runnable() {
                            @Override
                            public void run() {
                                if (value != null && value.equals(GeneralContextTools.getClipboardText(getApplicationContext()))) {
                                    GeneralContextTools.copyToClipboard(getApplicationContext(), "");
                                    Toast.makeText(getApplicationContext(), R.string.account_secrets_cleared, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 2 * 60 * 1000L);
                    }
                };

                AssetWrapper account = data.getParcelableExtra(INTENT_DATA_ASSET);
                if (credProviderReady) {
                    BugSenseHandler.leaveBreadcrumb("AutoFillerService.getCopyPasswordHandler()");
                    credentialProvider.decryptPassword(account,itemCallbackAction);
                }
                else {
                    itemCallbackAction.decryptedValue("");
                }

                String targetName = data.getStringExtra(INTENT_DATA_TARGET);
                String referrerName = Target.CHROME.name().equals(targetName) ?
                        "1-tap_chrome_accessibility_overlay"
                        : "1-tap_3rd_party_accessibility_overlay";

                AnalyticsToolbox.sendSignal(getApplicationContext(), "Copied asset to clipboard", AnalyticsToolbox.buildAssetContext(referrerName, null, account.getUrl(), account.asset.name));
            }
        };
    }

    private ActionHandler getOverlayClosedHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // Closing the overlay always ends the current interaction in the state machine.
                stateMachine.processEvent(new AutoFillerStateMachine.Event(AutoFillerStateMachine.EventType.USER_INTERACTION_COMPLETE));
            }
        };
    }

    private ActionHandler getOverlayOpenedHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // Opening the overlay starts an interaction in the state machine before the
                // analytics signal is sent.
                stateMachine.processEvent(new AutoFillerStateMachine.Event(AutoFillerStateMachine.EventType.USER_INTERACTION_STARTED));
                AnalyticsToolbox.sendSignal(getApplicationContext(), "Displayed 1-Tap overlay", new Props("context_package_name", "1-tap_3rd_party_accessibility_overlay"));
            }
        };
    }

    private ActionHandler getAutoInjectionHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // An asset extra takes priority over a card; an intent with neither does nothing.
                if (data.hasExtra(AutoFillerService.INTENT_DATA_ASSET)) {
                    injectAccountForLogin(data);
                } else if (data.hasExtra(INTENT_DATA_CREDIT_CARD)) {
                    injectCreditCardForCheckout(data);
                }
            }
        };
    }

    /**
     * Automation begins and the state machine is told before filling. autoCheckout ends the
     * automation itself, so it is ended here only when no screen node is known. The overlay closes
     * when no fields remain for the user, and also when no node was known.
     */
    final void injectCreditCardForCheckout(Intent data) {
        CreditCardItem creditCardItem = data.getParcelableExtra(INTENT_DATA_CREDIT_CARD);
        IdentityItem deliveryAddress = data.getParcelableExtra(INTENT_DATA_IDENTITY);
        GeneralContextTools.beginAutomation(getBaseContext());
        stateMachine.processEvent(new AutoFillerStateMachine.Event(AutoFillerStateMachine.EventType.AUTOINJECTION_STARTED));
        List<FieldType> injectedFieldList = Collections.emptyList();
        if (lastNodeInfo != null) {
            injectedFieldList = autoCheckout(creditCardItem, deliveryAddress);
        } else {
            GeneralContextTools.endAutomation(getApplicationContext());
        }
        if (injectedFieldList.size() <= 0) {
            OverlayWindow.closeOverlay(getApplicationContext(), Target.EXTERNAL_APP);
        }
    }

    /**
     * Fills a login screen. The password is decrypted, or replaced by an empty string when the
     * provider is not ready, and the callback does the filling. When autoLogin fails or no node is
     * known, the interaction is reported complete and the supported asset screen is pushed again.
     * Automation is ended in both cases.
     */
    final void injectAccountForLogin(Intent data) {
        final AssetWrapper account = data.getParcelableExtra(INTENT_DATA_ASSET);

        if (account == null) {
            PBLog.warn(TAG, "Account does not exists anymore in the autoLogin First();");
            return;
        }
        final com.ixvafen.passwordbox.keyboard.CredentialProviderInterface$DecryptedItemCallback itemCallbackAction = new com.ixvafen.passwordbox.keyboard.CredentialProviderInterface$DecryptedItemCallback() {
            @Override
            public void decryptedValue(String value) {
                boolean autoLoginSuccessful = false;

                GeneralContextTools.beginAutomation(getBaseContext());

                stateMachine.processEvent(new AutoFillerStateMachine.Event(AutoFillerStateMachine.EventType.AUTOINJECTION_STARTED));

                if (lastNodeInfo != null) {
                    autoLoginSuccessful = autoLogin(account.asset.login, value);
                }

                if (autoLoginSuccessful) {
                    PBLog.info(TAG, "Auto login completed: we are logged in!");
                } else {
                    PBLog.info(TAG, "Info to be copied to the clipboard (Auto Login)");
                    AutoFillerServiceHelper.pushInteractionComplete(getApplicationContext());
                    ArrayList<AssetWrapper> assets = new ArrayList<>();
                    assets.add(account);
                    AutoFillerServiceHelper.pushReachedScreenSupported(getApplicationContext(), FormalFormType.ASSET);
                }
                GeneralContextTools.endAutomation(getApplicationContext());


            }
        };
        if (credProviderReady) {
            BugSenseHandler.leaveBreadcrumb("AutoFillerService.injectAccountForLogin()");
            credentialProvider.decryptPassword(account, itemCallbackAction);
        }
        else {
            // provider not ready: continue with an empty password
            itemCallbackAction.decryptedValue("");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private List<FieldType> autoCheckout(CreditCardItem ccard, IdentityItem deliveryAddress) {
        FieldType ft;
        SimpleSignature simpleSignature = appAutoFillerSharedState.getSimpleSignature();
        String text;

        List<FieldType> fieldLeftToHandle = new ArrayList<>();

        try {
            if (lastNodeInfo != null) {
                Map<FieldType, AccessibilityNodeInfo> detectedNodes = AutoFillerUtils.getRelevantNodes(simpleSignature, lastNodeInfo);
                boolean error = false;
                AccessibilityNodeInfo accessibilityNodeInfo = null;
                AccessibilityNodeInfo accessibilityNodeInfo2 = null;

                Iterator<FieldType> it = detectedNodes.keySet().iterator();
                while (it.hasNext()) {
                    ft = it.next();
                    AccessibilityNodeInfo node = detectedNodes.get(ft);
                    if (ft.isInjectable()) {

                        switch (ft) {
                            case FT_BUTTON:
                                accessibilityNodeInfo2 = detectedNodes.get(ft);
                                break;
                            case FT_CREDIT_CARD_EXPIRATION_DATE_MONTH_WISH_SEPARATOR_YEAR:
                                // Month and year go into one field: the month replaces any
                                // existing text, then the year is pasted without clearing so it
                                // follows the month.
                                if ((text = AutoFillerServiceHelper.getContentForFieldType(getApplicationContext(), FieldType.FT_CREDIT_CARD_EXPIRATION_DATE_MONTH, ccard, deliveryAddress)) != null) {
                                    String cardYear = AutoFillerServiceHelper.getContentForFieldType(getApplicationContext(), FieldType.FT_CREDIT_CARD_EXPIRATION_DATE_YEAR, ccard, deliveryAddress);
                                    if (!(copyTextInField(node, text) && copyTextInField(node, cardYear, false))) {
                                        error = true;
                                    }
                                } else {
                                    error = true;
                                }
                                break;
                            case FT_CREDIT_CARD_EXPIRATION_DATE_CLICK_LIST:
                                fieldLeftToHandle.add(FieldType.FT_CREDIT_CARD_EXPIRATION_DATE_CLICK_LIST);
                                accessibilityNodeInfo = node;
                                break;
                            case FT_CREDIT_CARD_ISSUE_DATE_CLICK_LIST:
                                fieldLeftToHandle.add(FieldType.FT_CREDIT_CARD_ISSUE_DATE_CLICK_LIST);
                                accessibilityNodeInfo = node;
                                break;
                            default:
                                text = AutoFillerServiceHelper.getContentForFieldType(getApplicationContext(), ft, ccard, deliveryAddress);
                                if (text != null) {
                                    if (!copyTextInField(node, text)) {
                                        error = true;
                                    }
                                } else {
                                    error = true;
                                }
                                break;
                        }
                    } else {
                        fieldLeftToHandle.add(ft);
                    }
                }

                // Actually perform the click only if every paste action was successful
                if (!error) {
                    if (accessibilityNodeInfo2 != null) {
                        accessibilityNodeInfo2.performAction(16);
                    } else if (accessibilityNodeInfo != null) {
                        accessibilityNodeInfo.performAction(1);
                        accessibilityNodeInfo.performAction(16);
                    }
                }


                // We display a toast if we have problem with the expiration date
                if (fieldLeftToHandle.contains(FieldType.FT_CREDIT_CARD_EXPIRATION_DATE_LIST)
                        || fieldLeftToHandle.contains(FieldType.FT_CREDIT_CARD_EXPIRATION_DATE_CLICK_LIST)) {
                    // The toast is shown twice in a row, so it stays on screen for two long
                    // durations while the user picks the date by hand.
                    if (ccard.getExpiryDate() != null) {
                        String expiryDate = AutoFillerServiceHelper.getContentForFieldType(getApplicationContext(), FieldType.FT_CREDIT_CARD_EXPIRATION_DATE_LIST, ccard, deliveryAddress);
                        String toastMessage = String.format(getString(R.string.toast_copy_cc_expiry_date), expiryDate);
                        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
                    }
                }

                //We display a toast if we have problem with the issue date
                if (fieldLeftToHandle.contains(FieldType.FT_CREDIT_CARD_ISSUE_DATE_LIST)
                        || fieldLeftToHandle.contains(FieldType.FT_CREDIT_CARD_ISSUE_DATE_CLICK_LIST)) {
                    if (ccard.getIssueDate() != null) {
                        String expiryDate = AutoFillerServiceHelper.getContentForFieldType(getApplicationContext(), FieldType.FT_CREDIT_CARD_ISSUE_DATE_LIST, ccard, deliveryAddress);
                        String toastMessage = String.format(getString(R.string.toast_copy_cc_issue_date), expiryDate);
                        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
                    }
                }

            }
            // Automation is ended on both the normal and the exception path; on an exception the
            // fields gathered so far are still returned.
            GeneralContextTools.endAutomation(getApplicationContext());

        } catch (Exception ex) {
            PBLog.error(TAG, "An error occurred while trying to AutoCheckout the user:");
            GeneralContextTools.endAutomation(getApplicationContext());
        }

        return fieldLeftToHandle;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final boolean autoLogin(String username, String password) {
        SimpleSignature simpleSignature = appAutoFillerSharedState.getSimpleSignature();

        boolean success = false;

        try {

            if (isSamsungDevice()) {
                // on Samsung, end the automation and wait before injecting
                GeneralContextTools.endAutomation(getApplicationContext());
                GeneralContextTools.endAutomation(getApplicationContext());
                SystemClock.sleep(MS_SLEEP_INJECTION);
            }

            // First we load the field mapping from the saved signature
            Map<FieldType, AccessibilityNodeInfo> fields = loadFieldsForLogin(simpleSignature);
            // loadFieldsForLogin returns null without a screen node; get then throws, and the
            // catch below returns false.
            AccessibilityNodeInfo nodeUsername = fields.get(FieldType.FT_ASSET_USER_NAME);
            AccessibilityNodeInfo nodePassword = fields.get(FieldType.FT_ASSET_PASSWORD);
            AccessibilityNodeInfo nodeButton = fields.get(FieldType.FT_BUTTON);

            success = true;

            if (nodeUsername != null) {
                copyTextInField(nodeUsername, username);
            }
            if (nodePassword != null) {
                copyTextInField(nodePassword, password);
            }

            if (nodeButton != null) {
                success = nodeButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }

            AnalyticsToolbox.sendSignal(getApplicationContext(), "Attempted 1-Tap login", new Props("context_package_name", "1-tap_3rd_party_accessibility_overlay"));


        } catch (Exception e) {
            // The report carries the signature's package name, hash and reduced content, so the
            // unmatched screen can be identified.
            BugSenseHandler.sendExceptionMessage("Autologin not completed", "Fields not found in signature: " + simpleSignature.getPackageName() + "," + simpleSignature.getSignatureHash(), new Exception(simpleSignature.getReducedContent()));
            PBLog.error(TAG, "Autologin An error occurred while trying to Autologin the user:" + e.getLocalizedMessage());
            success = false;
        }
        return success;
    }

    @TargetApi(18)
    private boolean copyTextInField(AccessibilityNodeInfo info, String text) {
        return copyTextInField(info, text, true);
    }

    @TargetApi(18)
    private boolean copyTextInField(AccessibilityNodeInfo info, String text, boolean clearField) {
        final boolean success;

        CharSequence previousValue;

        previousValue = info.getText();

        if (info != null) {
            GeneralContextTools.copyToClipboard(getApplicationContext(), text);

            // Samsung gets the clipboard set a second time and a pause before the field is
            // touched.
            if (isSamsungDevice()) {
                GeneralContextTools.copyToClipboard(getApplicationContext(), text);
                SystemClock.sleep(MS_SLEEP_INJECTION);
            }

            // focus the field
            info.performAction(AccessibilityNodeInfo.ACTION_FOCUS);

            // give the field accessibility focus
            info.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);

            if (previousValue != null && clearField && previousValue.toString().length() > 0) {

                if (isSamsungDevice()) {
                    // long click the field on Samsung
                    info.performAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);

                } else {
                    // select the existing text so the paste replaces it
                    Bundle arg;

                    arg = new Bundle();
                    arg.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, 0);
                    arg.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, previousValue != null ? previousValue.toString().length() : 0);
                    info.performAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, arg);
                }
            }
            success = info.performAction(AccessibilityNodeInfo.ACTION_PASTE);

            if (isSamsungDevice()) {
                SystemClock.sleep(MS_SLEEP_INJECTION);
            }

        } else {
            success = false;
        }

        return success;
    }

    /**
     * Load the login form fields for injection
     *
     * @param simpleSignature the signature to read the fields from
     * @return Map<FieldType,AccessibilityNodeInfo>, or null when no node is known
     */
    private Map<FieldType, AccessibilityNodeInfo> loadFieldsForLogin(SimpleSignature simpleSignature) {
        // Returns null when no screen node is known. Otherwise the map always has the username,
        // password and button keys, and each value may be null. SDK 18 and up with an
        // early-detected signature match nodes by view id; other cases use identifyNode.
        Map<FieldType, AccessibilityNodeInfo> fields = null;
        if (lastNodeInfo != null) {
            fields = new HashMap<>();
            AccessibilityNodeInfo nodeUsername = null;
            AccessibilityNodeInfo nodePassword = null;
            AccessibilityNodeInfo nodeButton = null;

            List<SignatureField> signatureFields = AutoFillerUtils.parseFields(simpleSignature);
            if (Build.VERSION.SDK_INT >= 18 && simpleSignature.wasEarlyDetected()) {
                nodeUsername = AutoFillerUtils.identifyNodeWithViewId(FieldType.FT_ASSET_USER_NAME, signatureFields, lastNodeInfo);
                nodePassword = AutoFillerUtils.identifyNodeWithViewId(FieldType.FT_ASSET_PASSWORD, signatureFields, lastNodeInfo);
                nodeButton = AutoFillerUtils.identifyNodeWithViewId(FieldType.FT_BUTTON, signatureFields, lastNodeInfo);
            } else {
                nodeUsername = AutoFillerUtils.identifyNode(FieldType.FT_ASSET_USER_NAME, signatureFields, lastNodeInfo);
                nodePassword = AutoFillerUtils.identifyNode(FieldType.FT_ASSET_PASSWORD, signatureFields, lastNodeInfo);
                nodeButton = AutoFillerUtils.identifyNode(FieldType.FT_BUTTON, signatureFields, lastNodeInfo);
            }

            fields.put(FieldType.FT_ASSET_USER_NAME, nodeUsername);
            fields.put(FieldType.FT_ASSET_PASSWORD, nodePassword);
            fields.put(FieldType.FT_BUTTON, nodeButton);
        }
        return fields;
    }

    private ActionHandler getBrowserClosedHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                OverlayWindow.closeOverlay(getApplicationContext(), Target.CHROME);
                OverlayBrowserTutorialWindow.hide(getApplicationContext());
                // A clean-state extra forgets the last URL and returns the browser machine to
                // IDLE; a revert extra pastes the previous URL back. Both can apply to one intent.
                if (data.getBooleanExtra(AutoFillerService.INTENT_DATA_CLEAN_STATE, false)) {
                    browserMachine.clearLastUrl();
                    browserMachine.injectState(BrowserMachine.BrowserState.IDLE);
                }
                if (data.getBooleanExtra(AutoFillerService.INTENT_DATA_REVERT_URL, false)) {
                    onBrowserInjectUrlBack(getApplicationContext());
                }
            }
        };
    }

    private ActionHandler getBrowserInjectLoginHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // An asset extra that is present but null restores the URL bar instead; with no
                // asset extra nothing happens.
                if (data.hasExtra(INTENT_DATA_ASSET)) {
                    AssetWrapper assetWrapper = data.getParcelableExtra(INTENT_DATA_ASSET);
                    if (assetWrapper != null) {
                        onBrowserLoginOverlayClick(getApplicationContext(), assetWrapper);
                    } else {
                        AutoFillerService.this.onBrowserInjectUrlBack(getApplicationContext());
                    }
                }
            }
        };
    }

    private ActionHandler getBrowserInjectCheckoutHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // Without a card extra, the URL bar is restored; with a null card, only a warning
                // is logged. The identity may be null and is passed on as is.
                if (data.hasExtra(INTENT_DATA_CREDIT_CARD)) {
                    CreditCardItem creditCardItem = data.getParcelableExtra(INTENT_DATA_CREDIT_CARD);
                    IdentityItem profileItem = data.getParcelableExtra(INTENT_DATA_IDENTITY);
                    if (creditCardItem != null) {
                        onBrowserCheckoutOverlayClick(getApplicationContext(), creditCardItem, profileItem);
                    } else {
                        PBLog.warn(TAG, "No credit card to inject");
                    }
                } else {
                    onBrowserInjectUrlBack(getApplicationContext());
                }
            }
        };
    }

    private ActionHandler getBrowserTutorialDisplayedHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // The Chrome overlay closes before the browser machine moves to its TUTORIAL
                // state.
                OverlayWindow.closeOverlay(getApplicationContext(), Target.CHROME);
                browserMachine.injectState(BrowserMachine.BrowserState.TUTORIAL);
            }
        };
    }

    private ActionHandler getBrowserLoginAttemptHandler() {
        return new ActionHandler() {
            @Override
            public void handleAction(Intent data) {
                // The browser machine enters AUTO_LOGIN_ACTIVE before any message toast or
                // analytics signal; a null or empty message shows no toast.
                browserMachine.injectState(BrowserMachine.BrowserState.AUTO_LOGIN_ACTIVE);

                String message = data.getStringExtra(INTENT_DATA_MESSAGE);
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(AutoFillerService.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
                AnalyticsToolbox.sendSignal(getApplicationContext(), "Attempted 1-Tap login", new Props("context_package_name", "1-tap_chrome_accessibility_overlay"));
            }
        };
    }
}
