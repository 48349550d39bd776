package com.ixvafen.passwordbox.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.passwordbox.SignInActivity$SignInResult;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.jsbridge.AssetBridge;
import com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge;
import com.ixvafen.passwordbox.api.jsbridge.UserManagementBridge;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.api.proxy.ConnectivityMonitorService;
import com.ixvafen.passwordbox.api.proxy.ConnectivityState;
import com.ixvafen.passwordbox.api.proxy.ServiceManager;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.data.BrowserTabStore;
import com.ixvafen.passwordbox.otto.event.BackgroundWebviewStateEvent;
import com.ixvafen.passwordbox.otto.event.JavascriptBridgeStateEvent;
import com.ixvafen.passwordbox.otto.event.JavascriptBridgeStateEvent$State;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.LogoutEvent;
import com.ixvafen.passwordbox.otto.event.MemberValidationEvent;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.tools.AeSimpleSHA1;
import com.ixvafen.passwordbox.tools.AutoLockManager;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The session manager is the central controller for the account session state.
 * Login, logout and the related session state changes are handled by this class.
 */
@Singleton
public final class SessionManager implements ContentLoader$ContentLoaderListener {
    public static final String className = SessionManager.class.getSimpleName();

    @Inject
    public PBCommunication communication;

    @Inject
    AssetBridge assetBridge;
    @Inject
    SecuredItemsBridge securedItemsBridge;

    @Inject
    public UserManagementOffline offlineUserManagement;
    @Inject
    public UserManagementBridge userManagementBridge;

    @Inject
    public SessionPreferencesManager sessionPreferences;
    @Inject
    public ServiceManager serviceManager;

    @Inject
    LocalStorageManager localStorage;
    @Inject
    AnalyticsToolbox analytics;
    @Inject
    public AutoLockManager autoLockManager;
    @Inject
    BrowserTabStore browserTabs;
    @Inject
    public FreemiumService freemium;
    private ContentLoader contentLoader;
    @Inject
    public PBManager pbManager;

    // The current session state.
    public SessionState sessionState = SessionState.NONE;
    SessionManager$SessionTransitionState transitionState = SessionManager$SessionTransitionState.NONE;
    // The connectivity state of the device.
    public ConnectivityState connectivityState = ConnectivityState.CONNECTED_OTHER;
    // The current state of the javascript layer synchronisation/functionality
    public JavascriptBridgeStateEvent$State bridgeState;
    // Pointer to the current app registered bus.
    public final Bus bus;
    // Handler used to push code execution from other threads to the main UI thread.
    final Handler handler;
    // The current Android Context for the application.
    public final Context context;
    // Convenience pointer to shared preferences.
    public SharedPreferencesHelper preferences;
    // Login action deferred while the active session is offline.
    public Runnable pendingAction = null;
    // Set this to a runnable that should be excecuted once the JS bridge is ready.
    private Runnable pendingLoginAction = null;

    public final void changeSessionState(SessionState newState) {

        new StringBuilder("changeSessionState() from ").append(sessionState.name()).append(" to ").append(newState.name())
                .append(" state");
        PBLog.d();

        if (sessionState != newState) {
            sessionState = newState;
            handler.post(new SessionManager$SessionStateNotifier(this));
        }

        // Make sure we are in a valid state
        if (sessionState == SessionState.NONE) {
            changeTransitionState(SessionManager$SessionTransitionState.NONE);
        }
    }

    public final void changeTransitionState(SessionManager$SessionTransitionState newTransitionState) {
        new StringBuilder("changeSessionTransitionState() from ").append(transitionState.name()).append(" to ")
                .append(newTransitionState.name()).append(" state");
        PBLog.d();
        if (transitionState != newTransitionState) {
            transitionState = newTransitionState;
            handler.post(new SessionManager$TransitionStateNotifier(this));
        }
    }

    public final boolean isAutoLoginEnabled() {
        final String username = sessionPreferences.getEmail();
        return sessionPreferences.sharedPreferences.getBoolean("pref_is_autologin_enabled", true) &&
            preferences.isAutoLoginAllowed() &&
            username != null &&
            username.length() > 0 &&
            offlineUserManagement.hasOfflineData(username) &&
            !autoLockManager.hasExpired() &&
            hasLoggedInOnce();
    }

    public final boolean tryAutoLogin() {
        if (sessionState == SessionState.NONE && isAutoLoginEnabled() ) {
            try {
                // Keeps the IOException handler below reachable for the compiler.
                if (false) {
                    throw (IOException) null;
                }
                PBLog.d();
                UserManagementOffline offline = offlineUserManagement;
                String email = offline.sessionPreferencesManager.getEmail();
                String password = offline.sessionPreferencesManager.getMasterPassword();
                new UserManagementOffline.OfflineLoginAsyncTask(offline, UserManagementOffline.LoginType.AUTOLOGIN, email, password)
                        .execute(new Void[0]);
                return true;
            } catch (IOException e) {
                PBLog.warn();
                BugSenseHandler.sendException(e);
            }
        }
        return false;
    }

    @Override
    public final void onContentLoaded(final boolean hasFinished) {
        PBLog.d();
        new Handler(context.getMainLooper()).post(new SessionManager$ContentLoadedHandler(this, hasFinished));
    }

    @Inject
    public SessionManager(Context context, Bus bus, SharedPreferencesHelper preferencesHelper) {
        this.context = context;
        handler = new Handler(this.context.getMainLooper());

        this.bus = bus;
        this.bus.register(this);
        this.preferences = preferencesHelper;

        connectivityState = ConnectivityMonitorService.getConnectivityState(this.context);
        this.bus.post(connectivityState);
    }

    // Expose events

    @Produce
    public final SessionState produceSessionState() {
        return sessionState;
    }

    @Produce
    public final SessionManager$SessionTransitionState produceSessionTransitionState() {
        return transitionState;
    }

    @Produce
    public final ConnectivityState produceConnectivityState() {
        return connectivityState;
    }

    // Receive events

    /**
     * Keeps the connectivity state current, and runs the login deferred while offline once the
     * device is connected again.
     *
     * @param state The new connectivity state.
     */
    @Subscribe
    public final void handleConnectivityState(ConnectivityState state) {
        connectivityState = state;
        if (connectivityState.connected && pendingAction != null) {
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }

    /**
     * Receives an event about the current state of the JS bridge to the cloud.
     *
     * @param event The event for sending the JS bridge state.
     */
    @Subscribe
    public final void handleJsBridgeEvent(JavascriptBridgeStateEvent event) {
        bridgeState = event.state;
        String.format("handleJsBridgeEvent(%s)", bridgeState.toString());
        PBLog.info();
        switch (bridgeState) {
            case READY:
                if (pendingLoginAction != null) {
                    PBLog.info();
                    pendingLoginAction.run();
                    pendingLoginAction = null;
                }
                break;
            case NOT_READY:
                PBLog.info();
                break;
            default:
                throw new IllegalStateException("Received a ServiceStateEvent with an unknown state.");
        }
    }

    /**
     * Receives an event from the background web view that tracks i the account has an active session.
     *
     * @param event The background WebView state event.
     */
    @Subscribe
    public final void handleBackgroundWebviewStateEvent(BackgroundWebviewStateEvent event) {
        new StringBuilder("handleBackgroundWebviewStateEvent(").append(event.type).append(")");
        PBLog.info();
        switch (event.type) {
            case SESSION_CURRENTLY_ACTIVE:
                break;
            case NO_ACTIVE_SESSION:
                // Start a login attempt
                if (sessionState == SessionState.NONE) {
                    PBLog.info();
                    userManagementBridge.autoLogin();
                }
                break;
            default:

        }
    }

    /**
     * Receive a login result event and update the session based on the value.
     *
     * @param event The login result event to process.
     */
    @Subscribe
    public final void handleLoginResultEvent(LoginResultEvent event) {
        String.format("SessionManager.handleLoginResultEvent( %s/%s )", event.source.name(), event.state.toString());
        PBLog.info();
        switch (event.state) {
            case FAIL:
                if (event.source == LoginResultEvent.Source.USER_OFFLINE) {
                    loginFromEvent(event);
                } else if (event.source == LoginResultEvent.Source.USER_BRIDGE) {

                    if (event.errorCode == -2) {
                        // Remove the data locally
                        if (event.email != null) {
                            if (localStorage.deleteLocalData(event.email)) {
                                String.format("Deleted local data for account %s", event.email);
                                PBLog.info();
                            } else {
                                String.format("No local data found for account %s", event.email);
                                PBLog.info();
                            }
                        }
                        bus.post(SignInActivity$SignInResult.ERROR_CREDENTIALS);
                        changeSessionState(SessionState.NONE);
                    } else if (event.errorCode == -1) {

                        if (this.connectivityState.connected) {
                            // Connected, so the user can simply try again.
                            bus.post(SignInActivity$SignInResult.ERROR_TRY_AGAIN);
                            changeSessionState(SessionState.NONE);
                        } else {
                            // There is no connectivity data so the user is, therefore, offline.
                            // Perform a delayed login.
                            if (sessionState == SessionState.ACTIVE) {
                                pendingAction = new SessionManager$DelayedLogin(this, event);
                                changeTransitionState(SessionManager$SessionTransitionState.OFFLINE);
                            } else {
                                bus.post(SignInActivity$SignInResult.ERROR_CONNECTIVITY);
                                changeSessionState(SessionState.NONE);
                            }
                        }
                    }
                    analytics.trackLoginAttempt(false);
                }
                break;
            case SUCCEED:

                sessionPreferences.sharedPreferences.edit().putBoolean("pref_is_autologin_enabled", true).commit();

                String email = event.email;
                if (!TextUtils.isEmpty(email)) {
                    // Another account than the stored one: reset the per-account preferences.
                    if (!email.equals(sessionPreferences.getEmail())) {
                        preferences.remove("pref_autofiller_tutorial_displayed");
                        preferences.remove("pref_get_promote_rewards");
                        preferences.remove("pref_overlay_tutorial_state");
                        preferences.remove("pref_login_count");
                        preferences.remove("pref_rate_dont_show_again");
                        preferences.remove("pref_rate_new_count");
                        preferences.remove("pref_rate_remind_me");
                        preferences.remove("last_section");
                        preferences.remove("pref_drawer_tutorial_displayed");
                        preferences.remove("pref_mobile_reward_earned");
                        // reset the autolock
                        autoLockManager.autoLockTime = -1L;
                        autoLockManager.preferencesHelper.sharedPreferences.edit().putInt("pref_autolock_time", -1).commit();
                        autoLockManager.setAutoLockDisplayed(false);
                    }
                    sessionPreferences.securePreferences.edit().putString("pref_email", email).apply();
                }
                String masterPassword = event.password;
                if (!TextUtils.isEmpty(masterPassword)) {
                    sessionPreferences.setMasterPassword(masterPassword);
                }

                // Start the auto lock.
                PBLog.d();
                autoLockManager.startAutoLock();
                autoLockManager.recordActivity();

                // Sync with backend
                if (event.source == LoginResultEvent.Source.USER_OFFLINE) {
                    bus.post(SignInActivity$SignInResult.SUCCESS);
                    incrementLoginCount();
                    changeSessionState(SessionState.ACTIVE);
                    changeTransitionState(SessionManager$SessionTransitionState.SYNCING);
                    loginFromEvent(event);
                } else if (event.source == LoginResultEvent.Source.USER_BRIDGE) {
                    // Without an offline session before it, the session is established once the
                    // content is loaded (onContentLoaded).
                    if (sessionState == SessionState.NONE) {
                        changeSessionState(SessionState.ESTABLISHING);
                    }
                    changeTransitionState(SessionManager$SessionTransitionState.ONLINE);
                    preferences.sharedPreferences.edit().putBoolean("pref_user_already_logged_once", true).commit();
                    analytics.trackLoginAttempt(true);
                    PBLog.d();
                    if (contentLoader == null) {
                        contentLoader = ContentLoader.create(assetBridge, securedItemsBridge);
                        this.bus.register(contentLoader);
                    }
                    contentLoader.listener = this;
                    contentLoader.loadedCount = 0;
                    contentLoader.cancelTimeout();
                    // Schedule the load timeout in one minute.
                    contentLoader.timeoutTask = new ContentLoader$TimeoutTask(contentLoader);
                    contentLoader.timer.schedule(contentLoader.timeoutTask, 60000L);
                    contentLoader.assetBridge.getAssets(false);
                    contentLoader.securedItemsBridge.refreshAndUpdateItems();
                    bus.post(new BackgroundWebviewStateEvent(BackgroundWebviewStateEvent.Type.SESSION_CURRENTLY_ACTIVE));
                }
                break;
        }
    }

    void loginFromEvent(LoginResultEvent event) {
        if ( event.email==null || event.password==null ? false : true) {
            if (bridgeState == JavascriptBridgeStateEvent$State.READY) {
                userManagementBridge.loginToPasswordBox(event.email, event.password);
            } else {
                pendingLoginAction = new SessionManager$PendingPasswordLogin(this, event);
            }
        } else {
            if (bridgeState == JavascriptBridgeStateEvent$State.READY) {
                userManagementBridge.autoLogin();
            } else {
                pendingLoginAction = new SessionManager$PendingAutoLogin(this);
            }
        }
    }

    final void incrementLoginCount() {
        int logins = (preferences.getLoginCount() + 1) % Integer.MAX_VALUE;
        preferences.sharedPreferences.edit().putInt("pref_login_count", logins).commit();
        PBLog.d();
    }

    /**
     * Receives a logout event and terminate the session on the client.
     *
     * @param event Logout event data.
     */
    @Subscribe
    public final void handleLogoutEvent(LogoutEvent event) {
        // A session logout is ignored when there is no session.
        if (event.source != LogoutEvent.Source.SESSION || sessionState != SessionState.NONE) {
            logout();
        }
    }

    /**
     * Logout from session.
     */
    public final void logout() {
        PBLog.info();

        // Drop any deferred login action.
        pendingAction = null;
        changeSessionState(SessionState.NONE);
        analytics.sendImAlive(context, false);
        userManagementBridge.logoutFromPasswordBox();
        userManagementBridge.removeCallbackFromParent();
        securedItemsBridge.clearItems();
        browserTabs.clearAllTabs();
        sessionPreferences.sharedPreferences.edit().putBoolean("pref_is_autologin_enabled", false).commit();
        preferences.setPinCodeEnabled(false);
        preferences.setFingerprintUnlock(false);
        preferences.setPinCode("");
        // Allow displaying the dialog again on login
        preferences.setSyncDialogDisplayed(false);
        CookieManager.getInstance().removeAllCookie();
        communication.clearAssets();
        // Publish the asset count once the assets are cleared.
        handler.post(new SessionManager$AssetCountNotifier(this));
        if (autoLockManager.lockThread.isAlive()) {
            PBLog.d();
            autoLockManager.lockThread.quit();
        } else {
            PBLog.d();
        }
    }

    /**
     * Compare the encoded SHA1 password to the locally stored one to validate access.
     *
     * @param password The password to test.
     * @return True if valid.
     */
    public final boolean checkPassword(String password) {
        try {
            // the password has to be locally stored to be validated
            return (AeSimpleSHA1.sha1Hex(password).equals(sessionPreferences.securePreferences.getString("pref_general_pwd", "")));
        } catch (NoSuchAlgorithmException e) {
            BugSenseHandler.sendException(e);
            PBLog.exception();
        } catch (UnsupportedEncodingException e) {
            BugSenseHandler.sendException(e);
            PBLog.exception();
        }
        return false;
    }

    /**
     * Get the account email associated with the current session.
     *
     * @return Account email.
     */
    public final String getAccountEmail() {
        return (freemium.member != null && freemium.member.getEmail() != null) ? freemium.member.getEmail() : "";
    }

    /**
     * Convenience accessor for know if the user has already logged inside of the application.
     *
     * @return True if yes.
     */
    public final boolean hasLoggedInOnce() {
        return this.preferences.sharedPreferences.getBoolean("pref_user_already_logged_once", false);
    }

    // HELPER CALLS

    /**
     * Consumes the user email, checks it and returns a status result.
     *
     * @param email The email to check.
     * @return The response wrapped in a DTO.
     */
    public final UserManagementService.EmailStatus checkEmailStatus(final String email) {
        final long startTime = System.currentTimeMillis();
        final UserManagementService.EmailStatus result = userManagementBridge.checkUserEmailStatus(email);

        String.format("check email call took %s seconds to resolve the REST call.",
            ((double) (System.currentTimeMillis() - startTime) / 1000));
        PBLog.d();

        return result;

    }

    /**
     * Handles a member validation event.
     *
     * @param event The member validation event.
     */
    @Subscribe
    public final void handleMemberValidationEvent(MemberValidationEvent event) {
        userManagementBridge.autoLogin();

        freemium.refreshMember();
    }
}
