/*
 * Native side of the user-management calls that travel through the JavaScript bridge. It sends
 * JSON messages such as doAuth, autoLogin, rememberPassword and changeMasterPassword to the
 * background page through bridge.nativeToBg, and handles the replies in callbacks keyed by
 * parentKey. Replies become Otto bus events (login results, decryption state, registration,
 * progress), most of them posted on the main thread. The profile and key returned by the page are
 * kept in shared preferences so autoLogin can replay them, and logout blanks them. Email
 * availability is checked directly against a REST endpoint with Retrofit.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.bugsense.trace.BugSenseHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.crypto.schemes.AuthenticationTokenScheme;
import com.ixvafen.api.v0.network.ServerSetting;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.api.SessionPreferencesManager;
import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.api.rest.UserManagementREST;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.model.DerivationRules;
import com.ixvafen.passwordbox.model.Member;
import com.ixvafen.passwordbox.otto.event.BackgroundWebviewStateEvent;
import com.ixvafen.passwordbox.otto.event.DecryptionEvent;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.MemberValidationEvent;
import com.ixvafen.passwordbox.otto.event.RegisterUserEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$Type;
import com.ixvafen.passwordbox.otto.event.UiUpdateEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Hex;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Provides binding to the user management functions of the JavaScript bridge.
 * <p/>
 * Keeps track of the decryption state of the auth cycle:
 * - not running, no decryption has been started
 * - running, a login is being processed
 */
@Singleton
public class UserManagementBridge extends BaseBridge implements UserManagementService {
    private static final int CLIENT_ITERATIONS = 500;
    private static final int DERIVATION_COUNT = 9998;

    /**
     * HTTP 422 Unprocessable Entity. checkUserEmailStatus reads this status as the server
     * rejecting the email.
     */
    private static final int HTTP_INVALID_ENTITY = 422;
    private static final String PROP_ERROR = "error";
    /**
     * This text is compared exactly with the server's error property. A 422 carrying any other
     * message is reported as ALREADY_USED.
     */
    private static final String INVALID_EMAIL = "Please enter a valid email.";

    private static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CPASSWORD = "cpassword";
    static final String TAG = UserManagementBridge.class.getSimpleName();

    /**
     * eventBus is an injected field but is read here, before the adapter's injectMembers runs. It
     * must therefore be non-null when super returns, or registration throws NullPointerException.
     * Registering lets handleDecryptionEvent receive events and lets produceDecryptionEventState
     * answer new subscribers.
     */
    @Inject
    public UserManagementBridge(PasswordBoxApplicationSupport support) {
        super(support);
        eventBus.register(this);
    }

    /**
     * generate an authentication key and queue it up to be sent off via the JS bridge
     *
     * @param email    the email string
     * @param password the user's master password string
     */
    public void loginToPasswordBox(String email, String password) {
        // Login type 1 picks authentication scheme version 0 explicitly. Any other stored type,
        // including an unset default, uses the default overload.
        int type = sharedPrefsHelper.getLoginType();
        String authToken;
        switch (type) {
            case 1:
                authToken = SimpleCryptoUtils.deriveAuthenticationToken(email, password, AuthenticationTokenScheme.AUTH_TOKEN_SCHEME_VERSION_0);
                break;
            default:
                authToken = SimpleCryptoUtils.deriveAuthenticationToken(email, password);
        }
        doAuth(email, password, authToken);
    }

    @Inject FreemiumService freemiumService;
    @Inject SharedPreferencesHelper sharedPrefsHelper;
    @Inject SessionPreferencesManager sessionPrefsManager;
    @Inject UserManagementOffline userManagementOffline;
    @Inject Bus eventBus;
    @Inject LocalStorageManager localStorageManager;

    /**
     * Holds the last decryption state seen on the bus. Because this object is registered, the
     * RUNNING event that doAuth posts comes back through handleDecryptionEvent.
     * logoutFromPasswordBox resets the state directly without posting, so subscribers are not told
     * of that reset.
     */
    DecryptionEvent.State decryptionState = DecryptionEvent.State.NOT_RUNNING;

    @Subscribe
    public void handleDecryptionEvent(DecryptionEvent decryptionEvent) {
        decryptionState = decryptionEvent.state;
    }

    /**
     * Otto calls this producer when a subscriber registers for DecryptionEvent, so late
     * subscribers immediately receive the current state instead of waiting for the next change.
     */
    @Produce
    public DecryptionEvent produceDecryptionEventState() {
        return new DecryptionEvent(decryptionState);
    }

    /**
     * RUNNING is posted before the message is sent, so the state is already RUNNING when any reply
     * arrives. The page gets the escaped email as email, the escaped master password as cpassword,
     * and the derived token as password; the token is not escaped.
     */
    final void doAuth(final String email, final String password, String authenticationToken) {
        // announce that decryption is running
        eventBus.post(new DecryptionEvent(DecryptionEvent.State.RUNNING));

        // Backslashes must be escaped before quotes. For a"b this yields a\"b, but with the order
        // reversed the backslash added for the quote would be doubled, giving a\\"b and breaking
        // the string.
        String escapedEmail = email.replace("\\", "\\\\").replace("\"", "\\\"");
        String escapedPassword = password.replace("\\", "\\\\").replace("\"", "\\\"");

        Map<String, Object> params = new HashMap<String, Object>();

        params.put(KEY_EMAIL, escapedEmail);
        params.put(KEY_CPASSWORD, escapedPassword);
        params.put(KEY_PASSWORD, authenticationToken);
        // Bundles everything the reply handler needs to reach the bridge, the foreground sender,
        // the context and the bus, keyed by this bridge's parentKey.
        DoAuthCallback.JavascriptBridgeContext params1 = new DoAuthCallback.JavascriptBridgeContext(parentKey, bridge.getFgSender(), context, bridge,
                                                                                                    this, eventBus);
        // The callback receives the unescaped email and password, not the escaped copies placed in
        // the message.
        DoAuthCallback createOnDoAuthCallback = new DoAuthCallback(params1, email, password, new DoAuthCallback.ErrorCallback() {
            @Override
            public void onError(int statusCode) {
                // The session manager knows -2 (credentials refused: doAuth status 1) and -1 (the
                // login could not be completed: any other status).
                eventBus.post(LoginResultEvent.error(LoginResultEvent.Source.USER_BRIDGE, statusCode == 1 ? -2 : -1, email, password));
            }
        });
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("doAuth", params), bridge.getFgSender(), createOnDoAuthCallback);
    }

    @Override
    public void registerAutoLogin(long i_id) {
        Map<String, Object> params0 = new HashMap<String, Object>();
        params0.put("i_id", i_id);
        SimpleAbstractCallback callback = new SimpleAbstractCallback(parentKey, "onRegisterAutoLogin") {

            @Override
            public void executeCallback(String jsonArrayStr) {
                // the result is ignored
                PBLog.info();
            }
        };
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("registerAutoLogin", params0), bridge.getFgSender(), callback);
    }

    public void checkBackgroundMember() {
        // The page is asked to evaluate its background member value. Any result other than null,
        // an empty string or the text null (any case) counts as an active session, and each
        // outcome posts a single BackgroundWebviewStateEvent through ThreadUtil.post2.
        bridge.androidRawEval("FA.Background.fa_member", parentKey, new JavascriptBridgeImpl.RawEvalCallback() {
            @Override
            public void rawExecuteCallback(String result) {
                if (result != null && ! result.equalsIgnoreCase("") && ! result.equalsIgnoreCase("null")) {
                    PBLog.debug();
                    ThreadUtil.post2(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new BackgroundWebviewStateEvent(BackgroundWebviewStateEvent.Type.SESSION_CURRENTLY_ACTIVE));
                        }
                    });
                } else {
                    PBLog.debug();
                    PBLog.debug();
                    ThreadUtil.post2(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new BackgroundWebviewStateEvent(BackgroundWebviewStateEvent.Type.NO_ACTIVE_SESSION));
                        }
                    });
                }
            }
        });

    }

    /**
     * The stored profile and key are blanked first, so an autoLogin after this sends empty values.
     * rememberPassword(false) then asks the page to deactivate, and its reply rewrites both
     * preferences, storing empty strings when the reply has no profile. commit writes
     * synchronously before the bridge logout starts.
     */
    public void logoutFromPasswordBox() {
        sharedPrefsHelper.setPinCodeEnabled(false);
        SharedPreferences.Editor editor = sharedPrefsHelper.prefs.edit();
        editor.putString("profile", "");
        editor.putString("key", "");
        editor.commit();
        bridge.logoutFromPasswordBox();
        rememberPassword(false);
        freemiumService.reset();
        decryptionState = DecryptionEvent.State.NOT_RUNNING;
    }

    /**
     * The enabled flag is sent as activate; the stored profile and key are updated only when the
     * reply arrives in createOnRememberPasswordCallback.
     */
    public void rememberPassword(boolean enabled) {
        final String name = "rememberPassword";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activate", enabled);
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg(name, params), bridge.getFgSender(), createOnRememberPasswordCallback());
    }

    /**
     * Handle the remember password callback by storing the returned profile and key
     *
     * @return the callback
     */
    private SimpleAbstractCallback createOnRememberPasswordCallback() {
        // Only the first object of the reply array is read. With a profile, both profile and key
        // are stored; without one, both are stored as empty strings, which clears them. If profile
        // is present but key is missing, getString throws and nothing is written. Parse errors are
        // logged and reported, and the preferences stay as they were.
        return new SimpleAbstractCallback(parentKey, "onRememberPassword") {
            @Override
            public void executeCallback(String jsonArrayStr) {
                try {
                    JSONArray a = new JSONArray(jsonArrayStr);
                    JSONObject o = a.getJSONObject(0);
                    String profile = "";
                    String key = "";
                    if (o.has("profile")) {
                        profile = o.getString("profile");
                        key = o.getString("key");
                    }
                    SharedPreferences.Editor editor = sharedPrefsHelper.prefs.edit();
                    editor.putString("profile", profile);
                    editor.putString("key", key);
                    editor.commit();
                } catch (JSONException e) {
                    PBLog.error();
                    BugSenseHandler.sendException(e);
                }
            }
        };
    }

    /**
     * Whatever profile and key are stored are sent, with empty strings when none exist, so the
     * page decides whether they are usable.
     */
    public void autoLogin() {
        PBLog.debug();
        Map<String, Object> params = new HashMap<String, Object>();

        SharedPreferences pref = sharedPrefsHelper.prefs;
        String profile = pref.getString("profile", "");
        String key = pref.getString("key", "");

        params.put("profile", profile);
        params.put("key", key);
        PBLog.debug();
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("autoLogin", params), bridge.getFgSender(), createAutoLoginCallback());
    }

    private SimpleAbstractCallback createAutoLoginCallback() {
        // Status is read on the callback's thread, and the event is posted on the main thread. 0
        // posts success and 1 posts failure. Any other value posts no LoginResultEvent, only a
        // report, and a missing status throws JSONException, which is caught with no event posted.
        return new SimpleAbstractCallback(parentKey, "onAutoLogin") {
            @Override
            public void executeCallback(String jsonArrayStr) {
                try {
                    PBLog.debug();
                    JSONArray a = new JSONArray(jsonArrayStr);
                    JSONObject o = a.getJSONObject(0);
                    final int status = o.getInt("status");

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status == 0) {
                                PBLog.debug();
                                eventBus.post(LoginResultEvent.success(LoginResultEvent.Source.USER_BRIDGE));
                            } else if (status == 1) {
                                PBLog.debug();
                                eventBus.post(LoginResultEvent.failure(LoginResultEvent.Source.USER_BRIDGE));
                            } else {
                                PBLog.warn();
                                BugSenseHandler.sendException(new IllegalStateException("Error while executing createAutoLoginCallback().executeCallback(), received an unknown status code from javascript."));
                            }
                        }
                    });
                } catch (JSONException e) {
                    PBLog.error();
                    BugSenseHandler.sendException(e);
                }
            }
        };
    }

    /**
     * Retrieve the current logged in member
     *
     * @return the member, or null when there is no freemium service
     */
    @Override
    public Member getMember() {
        // Returns null only when freemiumService has not been injected; otherwise it returns
        // whatever member that service currently holds, which may itself be null.
        return freemiumService != null ? freemiumService.member : null;
    }


    @Deprecated
    static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Deprecated
    static void runDelayedOnMainThread(Runnable r, long timeInMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, timeInMillis);
    }

    @Override
    public void changeMasterPassword(final String courrentPassword, final String nextPassword, final String email) {
        try {
            eventBus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED, ServiceProgressIndicatorEvent$Type.CHANGING_MASTER_PASSWORD));
            String data = localStorageManager.loadEncryptedData(email, courrentPassword);
            JSONObject member = new JSONObject(data);
            Member mem = Member.buildMemberFromJSON(member.getString("member"));
            DerivationRules derivationRules = mem.getDerivationRules();
            String kek = Hex.toHexString(SimpleCryptoUtils.deriveKeyEncryptionKey(nextPassword, derivationRules.getScheme(), mem.getSalt(),
                                                                                  derivationRules.getClientIterations(),
                                                                                  derivationRules.getDerivationCount()));
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mp_sha1", JavascriptBridgeImpl.escapeDoubleQuote(SimpleCryptoUtils.deriveAuthenticationToken(email, nextPassword)));
            params.put("kek", kek);
            bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("changeMasterPassword", params), bridge.getFgSender(),
                              createOnChangeMasterPasswordCallback(email, nextPassword, kek));
        } catch (Exception e) {
            PBLog.error();
            BugSenseHandler.sendException(e);
            eventBus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.CHANGING_MASTER_PASSWORD));
        }
    }

    /**
     * email, pass and kek are captured at send time, so the callback stores the values the change
     * was requested with.
     */
    private SimpleAbstractCallback createOnChangeMasterPasswordCallback(final String email, final String pass, final String kek) {
        return new SimpleAbstractCallback(parentKey, "onChangeMasterPassword") {

            @Override
            public void executeCallback(String jsonArray) {
                boolean status = false;
                try {
                    JSONArray a = new JSONArray(jsonArray);
                    JSONObject o = a.getJSONObject(0);
                    // On status 0 the steps run in order and are not rolled back. If member or
                    // collection is missing, getString throws after the new profile and key were
                    // already committed, and status stays false.
                    if (o.getInt("status") == 0) {
                        String profile = o.getString("profile");
                        String key = o.getString("key");
                        SharedPreferences.Editor editor = sharedPrefsHelper.prefs.edit();
                        editor.putString("profile", profile);
                        editor.putString("key", key);
                        editor.commit();
                        String member = o.getString("member");
                        String collection = o.getString("collection");
                        setKek(kek);
                        freemiumService.updateMemberFromJson(member);
                        localStorageManager.saveLocalData(email, pass, member, kek, collection);
                        sessionPrefsManager.setPassword(pass);
                        status = true;
                    } else {
                        // Any non-zero status posts a MemberValidationEvent, and no local data,
                        // KEK or session password is changed.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                eventBus.post(new MemberValidationEvent());
                            }
                        });
                    }
                } catch (Exception e) {
                    PBLog.error();
                    BugSenseHandler.sendException(e);
                    status = false;
                }

                final boolean asyncPwdChanged = status;
                // FINISHED is always posted, on success, rejection or exception. The confirmation
                // follows it only when every step of the status 0 branch completed.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.CHANGING_MASTER_PASSWORD));
                        if (asyncPwdChanged) {
                            eventBus.post(new UiUpdateEvent(UiUpdateEvent.UpdateAction.DISPLAY_CONFIRM_MASTER_PASSWORD_CHANGED));
                        }
                    }
                });
            }
        };
    }

    @Deprecated
    private SimpleAbstractCallback buildOnRegisterUser(final String email, final String password) {
        return new SimpleAbstractCallback(parentKey, "onRegisterUser") {
            @Override
            public void executeCallback(String jsonArrayStr) {
                try {
                    JSONArray a = new JSONArray(jsonArrayStr);
                    JSONObject o = a.getJSONObject(0);
                    int status = o.getInt("status");
                    if (status == 0) { //user created
                        freemiumService.fetchMemberFromBackground(new Runnable() {
                            @Override
                            public void run() {
                                final String currentPassword = password;
                                final String emailAddress = email;
                                final String passwordCrypted = SimpleCryptoUtils.deriveAuthenticationToken(emailAddress, currentPassword);
                                AppsFlyerLib.sendTrackingWithEvent(context, "registration", "");
                                sharedPrefsHelper.setTutorialState(0);
                                runDelayedOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        eventBus.post(new RegisterUserEvent(RegisterUserEvent.Result.SUCCESS, emailAddress));
                                        AppsFlyerLib.sendTrackingWithEvent(context, "registration", "");
                                        doAuth(emailAddress, currentPassword, passwordCrypted);
                                    }
                                }, 2000);
                            }
                        });
                    } else {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                eventBus.post(new RegisterUserEvent(RegisterUserEvent.Result.FAILED, email));
                            }
                        });
                    }
                } catch (JSONException e) {
                    BugSenseHandler.sendException(e);
                    PBLog.exception(e);
                }
            }
        };
    }

    public void notifySaveCompleted() {
    }

    /**
     * Asks the server whether the email can be used for a new account.
     *
     * @param email the email that is being checked
     * @return UNUSED, INVALID, ALREADY_USED, or OTHER when the server could not be asked.
     */
    public EmailStatus checkUserEmailStatus(String email) {
        // A new RestAdapter is built on each call. If validateEmail returns without throwing, the
        // email counts as UNUSED. For example, a 422 with error Please enter a valid email. gives
        // INVALID, a 422 with any other body gives ALREADY_USED, and a 500 or a network failure
        // without a response gives OTHER.
        try {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(ServerSetting.url("https://api0.service.example/api/0/")).build();
            UserManagementREST validateAPI = restAdapter.create(UserManagementREST.class);
            validateAPI.validateEmail(email);
            return EmailStatus.UNUSED;
        } catch (RetrofitError e) {
            PBLog.verbose();
            if (e.getResponse() != null && e.getResponse().getStatus() == HTTP_INVALID_ENTITY) { // unprocessable entity
                PBLog.debug();
                Object body = e.getBody();
                // INVALID requires the converted body to be a Gson JsonObject with an error
                // property whose exact text matches INVALID_EMAIL.
                if (body instanceof JsonObject && ((JsonObject) body).has(PROP_ERROR)) {
                    JsonElement errorMessage = ((JsonObject) body).get(PROP_ERROR);
                    if (INVALID_EMAIL.equals(errorMessage.getAsString())) {
                        return EmailStatus.INVALID;
                    }
                }
                return EmailStatus.ALREADY_USED;
            }
        }
        return EmailStatus.OTHER;
    }

    /**
     * Stores the key-encryption key on the session preferences manager. In this class it is set
     * only after a successful master-password change.
     */
    public void setKek(String kek) {
        sessionPrefsManager.kek = kek;
    }




    /**
     * Drops every callback the bridge holds under this bridge's parentKey.
     */
    public void removeCallbackFromParent() {
        bridge.removeCallbacksForParent(parentKey);
    }
}
