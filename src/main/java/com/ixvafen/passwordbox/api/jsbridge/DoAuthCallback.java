/*
 * Handles the background's reply to a doAuth login request and carries the login through to the
 * end. executeCallback reads the status and error code from the first object of the JSON array
 * reply. On success it derives a key-encryption key from the password and the returned salt and
 * derivation settings, then sends completeLogin; the completeLogin reply saves the credentials,
 * requests rewards and posts a LoginResultEvent. On an "incorrect_auth_scheme_possibility" error
 * it resends doAuth once through RetryLogin, with itself as the callback. Any other failure
 * reaches the ErrorCallback on the main thread, and the signature reported to the bridge changes
 * with each attempt.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.crypto.schemes.AuthenticationTokenScheme;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Hex;

public class DoAuthCallback implements CallbackExecutable {
    /**
     * Bundles what a login attempt needs from its caller, so a retry can reissue doAuth with the
     * same parent key, foreground sender and bridges.
     */
    public static class JavascriptBridgeContext {
        final String parentKey;
        final String fgSender;
        final Context context;
        final JavascriptBridgeImpl jsBridge;
        final UserManagementBridge userBridge;
        final Bus eventBus;

        public JavascriptBridgeContext(final String parentKey, final String fgSender, final Context context,
                                       final JavascriptBridgeImpl jsBridge, final UserManagementBridge userBridge, final Bus eventBus) {
            this.parentKey = parentKey;
            this.fgSender = fgSender;
            this.context = context;
            this.jsBridge = jsBridge;
            this.userBridge = userBridge;
            this.eventBus = eventBus;
        }
    }

    /**
     * Receives the integer status of a failed login; it is invoked on the main thread.
     */
    public interface ErrorCallback {
        public void onError(int errorCode);
    }

    static final String TAG = DoAuthCallback.class.getSimpleName();
    private final String parentKey;
    final JavascriptBridgeImpl kdBridge;
    final UserManagementBridge userBridge;
    final Bus eventBus;
    final Context context;
    final String email;
    final String password;
    /**
     * Set on success to the reply text with its outer brackets stripped, and passed to
     * saveCredentials when completeLogin answers.
     */
    String member;
    String kek;
    private final JavascriptBridgeContext jsbContext;
    final ErrorCallback errorCallback;
    final SharedPreferencesHelper pref;
    private long creationTime;
    /**
     * Holds one signature per attempt; getSignature indexes this array by currentAttempt, which
     * only goes from 0 to 1, so the retry request is told apart from the first.
     */
    private String[] signatures = new String[]{TAG + "_0_" + UUID.randomUUID().toString(), TAG + "_1_" + UUID.randomUUID().toString()};
    private int currentAttempt = 0;

    public DoAuthCallback(final JavascriptBridgeContext context, final String email, final String password,
                          final ErrorCallback cb) {
        this.context = context.context;
        this.kdBridge = context.jsBridge;
        this.userBridge = context.userBridge;
        this.eventBus = context.eventBus;
        this.parentKey = context.parentKey;
        this.pref = new SharedPreferencesHelper(this.context);
        this.email = email;
        this.password = password;
        this.jsbContext = context;
        this.errorCallback = cb;
        this.creationTime = System.currentTimeMillis();
    }

    /**
     * Posts to the main Looper through a new Handler on every call, so the runnable runs later on
     * the main thread, never inline, even when called from the main thread.
     */
    @Deprecated
    private static void runOnMainThread(final Runnable runnable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    @Deprecated
    private static void runOnMainThreadDelayed(final Runnable runnable, long delayMs) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Builds the callback for the completeLogin reply, where res is that reply and is stored with
     * the credentials. kek and member are already set by executeCallback, because completeLogin is
     * only sent after processLoginSuccess has derived the kek.
     */
    SimpleAbstractCallback buildCompleteLoginCallback() {
        return new SimpleAbstractCallback(parentKey, "onCompleteLogin") {
            @Override
            public void executeCallback(final String res) {
                PBLog.info();
                userBridge.setKek(kek);
                userBridge.localStorageManager.saveCredentials(
                        email, password, member, kek, res);
                userBridge.rememberPassword(true);

                // Since the user is now fully authenticated, the user can be rewarded.
                ThreadUtil.execute(new Runnable() {
                    // Runs through ThreadUtil, so requestRewards and the reward intent happen off
                    // the thread that delivered the reply.
                    @Override
                    public void run() {
                        // get the latest list of users rewards
                        userBridge.freemiumService.requestRewards();

                        // and if the reward earned flag is not set for this intent, send the appropriate event
                        if (!pref.preferences.getBoolean("pref_mobile_reward_earned", false)) {

                            // send mobile login reward
                            userBridge.freemiumService.sendIntentEvent("login_on_mobile");
                            int points = userBridge.freemiumService.getRewardAdjustment("install_on_mobile");
                            AnalyticsToolbox.sendSignal(context, "Completed a reward task",
                                    new Props("intent_name", "login_on_mobile", "reward_password_count", points));
                        }

                        // Posted in both reward branches, after requestRewards returns, on the main
                        // thread (the bus's thread).
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                eventBus.post(LoginResultEvent.create(LoginResultEvent.Source.USER_BRIDGE, email, password));
                            }
                        });
                    }
                });
            }
        };
    }

    @Override
    public String getNonNativeCallbackKey() {
        return null;
    }

    @Override
    public void executeCallback(String options) {
        // These defaults apply when parsing fails: status stays 0, so an unparsable reply takes
        // the success path, where processLoginSuccess's own parse throws and is logged below. If
        // only error_code is absent, status keeps its parsed value and errorCode stays null, so no
        // retry happens.
        int status = 0;
        String errorCode = null;
        int authType = pref.getLoginType();

        try {
            final JSONArray jsonA = new JSONArray(options);
            status = jsonA.getJSONObject(0).getInt("status");
            errorCode = jsonA.getJSONObject(0).getString("error_code");
        } catch (JSONException e) {
            PBLog.warn();
        }

        try {
            if (status == 0) {
                // For options "[{...}]" this keeps "{...}", the single login object without the
                // array brackets.
                member = options.substring(1, options.length() - 1);
                kek = processLoginSuccess(options);
                // The kek is set here at once, and set again when the completeLogin reply arrives.
                userBridge.setKek(kek);
            } else if (currentAttempt == 0 && errorCode != null && errorCode.equalsIgnoreCase("incorrect_auth_scheme_possibility")) {
                // retry once with the token scheme chosen by the stored login type
                processLoginFirstFail(authType);
            } else {
                // Copied into a final local so the anonymous Runnable can capture it.
                final int failedStatus = status;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        errorCallback.onError(failedStatus);
                    }
                });
            }
        } catch (JSONException e) {
            PBLog.error(e);
        }
    }

    /**
     * Runs only on the first attempt. Raising currentAttempt to 1 blocks a second retry and
     * switches getSignature to the second signature before the new request goes out.
     */
    private void processLoginFirstFail(final int authType) {
        currentAttempt++;
        String authPass;
        // A stored login type of 1 uses the default token derivation; any other value forces
        // scheme version 0.
        switch (authType) {
            case 1:
                authPass = SimpleCryptoUtils.deriveAuthenticationToken(email, password);
                break;
            default:
                authPass = SimpleCryptoUtils.deriveAuthenticationToken(email, password, AuthenticationTokenScheme.AUTH_TOKEN_SCHEME_VERSION_0);
        }

        final Map<String, Object> params = new HashMap<>();
        // Backslashes are escaped before quotes. The other order would double the backslash just
        // added for a quote, turning a"b into a\\"b instead of a\"b.
        params.put("email", email.replace("\\", "\\\\").replace("\"", "\\\""));
        params.put("cpassword", password.replace("\\", "\\\\").replace("\"", "\\\""));
        // password carries the derived token, while cpassword carries the escaped plain password.
        params.put("password", authPass);

        (new RetryLogin()).execute(jsbContext, params, this);
    }

    /**
     * Resends doAuth through the JS bridge and routes the reply to cb; DoAuthCallback passes
     * itself, so the retry's reply comes back to executeCallback.
     */
    public static class RetryLogin {
        public void execute(JavascriptBridgeContext ctx, final Map<String, Object> params, CallbackExecutable cb) {
            final JavascriptBridgeImpl jsb = ctx.jsBridge;
            jsb.nativeToBg(JavascriptBridgeImpl.createJSONMsg("doAuth", params), ctx.fgSender, cb);
        }
    }

    private String processLoginSuccess(String options) throws JSONException {
        PBLog.debug();
        final JSONArray jsonA = new JSONArray(options);
        final JSONObject loginInfo = jsonA.getJSONObject(0);
        final String salt = loginInfo.getString("salt");
        final String drStr = loginInfo.getString("dr");
        final JSONObject derivationInfo = new JSONObject(drStr);
        // Missing fields fall back to 1 server iteration and 0 client iterations; salt, dr and
        // algo are required, and getString throws JSONException if one is absent.
        final int iterations = derivationInfo.has("iterations") ? derivationInfo.getInt("iterations") : 1;
        final String algo = derivationInfo.getString("algo");
        final int clientIterations = derivationInfo.has("client_iterations") ? derivationInfo.getInt("client_iterations") : 0;

        // The derived key bytes are hex encoded, and this one string is both returned and sent as
        // "kek" in completeLogin.
        final String kek = Hex.toHexString(SimpleCryptoUtils.deriveKeyEncryptionKey(password, algo, salt, clientIterations, iterations));
        final Map<String, Object> map = new HashMap<>();
        map.put("kek", kek);

        SimpleAbstractCallback complete = buildCompleteLoginCallback();
        // sends completeLogin from the main thread after 500 ms
        runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                kdBridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("completeLogin", map), kdBridge.getFgSender(), complete);
            }
        }, 500);
        // Returns while completeLogin is still only scheduled, so the caller sets the kek before
        // the request is sent.
        return kek;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public String getParentKey() {
        return parentKey;
    }

    /**
     * Gives index 0 for the first doAuth and index 1 after the retry.
     */
    @Override
    public String getSignature() {
        return signatures[currentAttempt];
    }
}
