/*
 * Tracks the signed-in member's free-plan state: asset limit and usage, rewards, and cohort
 * analytics. Member data comes from the JavaScript bridge, which evaluates the background page's
 * member attributes. That result is parsed into member and also stored through
 * LocalStorageManager; a failed parse posts a LogoutEvent and kicks the user out. Rewards are
 * requested with nativeToBg, and the reply fills rewards and completedRewardHandles, then posts a
 * RewardUpdatedEvent. Asset checks compare the member's limit (25 with no member, -1 meaning
 * unlimited) against the personal asset count from communication.
 */
package com.ixvafen.passwordbox.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.SignInActivity;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.api.jsbridge.SimpleAbstractCallback;
import com.ixvafen.passwordbox.api.local.LocalStorageManager;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.model.Member;
import com.ixvafen.passwordbox.model.Plan;
import com.ixvafen.passwordbox.model.reward.Reward;
import com.ixvafen.passwordbox.otto.event.LogoutEvent;
import com.ixvafen.passwordbox.otto.event.RewardUpdatedEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class FreemiumService {

    static final String LOG_TAG = FreemiumService.class.getSimpleName();

    @Inject
    PBCommunication communication;

    @Inject
    protected JavascriptBridgeImpl javascriptBridge;

    @Inject
    protected SharedPreferencesHelper preferencesHelper;

    @Inject
    protected AnalyticsToolbox analyticsToolbox;

    @Inject
    LocalStorageManager localStorageManager;

    @Inject
    Bus bus;

    /**
     * Unique per instance; every bridge callback here is registered under it, so reset can drop
     * them all with removeCallbacksForParent.
     */
    private final String callbackId = LOG_TAG + "-" + UUID.randomUUID().toString();

    public Member member;
    public List<Reward> rewards;
    /**
     * Each rewards response and each reset assign a new list instead of clearing this one.
     */
    List<String> completedRewardHandles = new ArrayList<String>();
    final Context context;

    /**
     * A member limit of -1 means unlimited; each limit check tests for it before using the ratio.
     */
    final private static int VERY_LARGE_ASSETS_LIMIT = -1;
    /**
     * Limit used while no member is loaded.
     */
    public static final int SMALL_ASSETS_LIMIT = 25;

    @Inject
    public FreemiumService(Context context) {
        // Fields are injected from the application's object graph, so they are set even when the
        // service is built with new. The application context must be a
        // PasswordBoxApplicationSupport or the cast fails.
        this.context = context;
        ((PasswordBoxApplicationSupport) context.getApplicationContext()).getObjectGraph().inject(this);
    }

    public final boolean shouldPromptUpgrade() {
        // Example: limit 25 and 23 assets give a ratio of 0.92, so a prompt is due when the click
        // count is 1, 11, 21 and so on; a count of 10 gives 10 % 10 = 0, so no prompt.
        return getAssetsLimit() != VERY_LARGE_ASSETS_LIMIT && getAssetUsageRatio() >= 0.9f && getAssetClickCount() % 10 == 1;
    }

    public final void incrementAssetClickCount() {
        // Read, add one, write back; commit saves synchronously before returning.
        preferencesHelper.prefs.edit().putInt("assetClickCount", getAssetClickCount() + 1).commit();
    }

    private int getAssetClickCount() {
        return preferencesHelper.prefs.getInt("assetClickCount", 0);
    }

    public final int getAssetsRemaining() {
        // With the -1 unlimited limit the result is negative: 30 assets give -31.
        return getAssetsLimit() - communication.getPersonalAssetsCount();
    }

    public final float getAssetUsageRatio() {
        // Float division: 20 assets against a limit of 25 give 0.8. With -1 the ratio is negative,
        // which is why the limit checks exclude it first.
        return (float) communication.getPersonalAssetsCount() / getAssetsLimit();
    }

    public final boolean isAssetLimitReached() {
        // With limit 25, exactly 25 assets give 1.0 and count as reached.
        return getAssetsLimit() != VERY_LARGE_ASSETS_LIMIT && getAssetUsageRatio() >= 1f;
    }

    public final boolean isNearAssetLimit() {
        return getAssetsLimit() != VERY_LARGE_ASSETS_LIMIT && getAssetUsageRatio() >= 0.9f;
    }

    public final boolean hasVerifiedEmail() {
        // False while no member is loaded.
        return (member != null && member.isEmailVerified());
    }

    public final void reset() {
        javascriptBridge.removeCallbacksForParent(callbackId);
        // Reports zero granted passwords and no completed rewards to analytics before the local
        // state is dropped.
        analyticsToolbox.trackRewards(0, null);
        rewards = null;
        completedRewardHandles = new ArrayList<String>();
        member = null;
    }

    public final void refreshMember() {
        fetchMemberFromBackground(new Runnable() {
            @Override
            public void run() {
                // nothing more to do once the member is loaded
            }
        });
    }

    public final void fetchMemberFromBackground(final Runnable runnable) {
        // The expression yields an empty string when the background has no member, otherwise the
        // member's attributes. Either value goes to updateMemberFromJson, and any exception there
        // counts as failure.
        javascriptBridge.androidRawEval("(FA.Background.fa_member== null?'':FA.Background.fa_member.attributes)", callbackId,
                new JavascriptBridgeImpl.RawEvalCallback() {
                    @Override
                    public void rawExecuteCallback(String result) {
                        boolean success = updateMemberFromJson(result);
                        if (!success) {
                            // Posted to the main looper so the bus event and the sign-in kick-out
                            // run on the main thread, whatever thread delivers the bridge reply.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    bus.post(new LogoutEvent(LogoutEvent.Source.SESSION));
                                    SignInActivity.kickOut(context, SignInActivity.KickedOutCause.SESSION_EXPIRED);
                                }
                            });
                        }
                        // After a failed parse, member may still hold an earlier value, and in
                        // that case the runnable still runs.
                        if (runnable != null && member != null) {
                            new Handler(context.getMainLooper()).post(runnable);
                        }
                        // The raw result is stored whether or not parsing succeeded.
                        localStorageManager.storeMember(result);
                    }
                });
    }

    public final boolean updateMemberFromJson(String membership) {

        try {
            // member is assigned first. If the analytics steps below throw, the new member stays
            // set but false is returned.
            member = Member.buildMemberFromJSON(membership);
            if (analyticsToolbox != null) {
                processingNewCohort(member, analyticsToolbox);
                analyticsToolbox.trackRewards(member.getPasswordsGranted(), completedRewardHandles);
            }
            return true;
        } catch (Exception e) {
            PBLog.error();
        }

        return false;
    }

    /**
     * Saves the member's cohort string and enables tracking. It then compares the analytics
     * distinct_id from before and after, and sends a "Switching distinct_id" signal when the id
     * changed.
     */
    static void processingNewCohort(Member member, final AnalyticsToolbox myCustomerIntel) {
        final String newCohort = member.getCohortString();
        Object storedPrevDistinctId = AnalyticsToolbox.getStoredProperty(myCustomerIntel.context, "distinct_id");
        String prevDistinctId;
        // The stored id may be a Long, Integer or String; any other value, including none, becomes
        // "".
        if (storedPrevDistinctId instanceof Long || storedPrevDistinctId instanceof Integer) {
            prevDistinctId = String.valueOf(storedPrevDistinctId);
        } else if (storedPrevDistinctId instanceof String) {
            prevDistinctId = (String) storedPrevDistinctId;
        } else {
            prevDistinctId = "";
        }
        PBLog.d();
        // With no stored id, the analytics distinct id (Mixpanel's once it is in use) is used for
        // the comparison instead; AnalyticsToolbox creates the Mixpanel instance only when events
        // may be sent.
        if (prevDistinctId == null || prevDistinctId.equalsIgnoreCase("")) {
            //If we don't have a previous one to compare with, use the latest available
            prevDistinctId = AnalyticsToolbox.getDistinctId(myCustomerIntel.context);
            PBLog.d();
        }

        //Storing the newCohort
        SharedPreferencesHelper preferencesHelper = new SharedPreferencesHelper(myCustomerIntel.context);
        SharedPreferences.Editor edit = preferencesHelper.prefs.edit();
        edit.putString("cohortString", newCohort);
        edit.commit();

        // The static flag is set before the distinct_id is read again, so the second read reflects
        // tracking being enabled.
        AnalyticsToolbox.trackingEnabled = true;
        AnalyticsToolbox.setStoredProperty(myCustomerIntel.context, "p", AnalyticsToolbox.getPlatform(myCustomerIntel.context));

        // Read the distinct_id again now that tracking is enabled
        Object storedNewDistinctId = AnalyticsToolbox.getStoredProperty(myCustomerIntel.context, "distinct_id");
        // Example: a previous id of "123" and a new id of "456" send a signal from 123 to 456. Ids
        // that are equal ignoring case send nothing.
        String newDistinctId = "";
        if (storedNewDistinctId instanceof Long || storedNewDistinctId instanceof Integer) {
            newDistinctId = String.valueOf(storedNewDistinctId);
        } else if (storedNewDistinctId instanceof String) {
            newDistinctId = (String) storedNewDistinctId;
        }
        PBLog.d();
        JSONObject props = new JSONObject();
        if (newDistinctId != null && !newDistinctId.equalsIgnoreCase("")) {
            // The user is identified whenever the new id is non-empty, even when it did not
            // change.
            myCustomerIntel.identifyUser(newDistinctId);
            if (prevDistinctId != null && !prevDistinctId.equalsIgnoreCase("")) {
                if (prevDistinctId.equalsIgnoreCase(newDistinctId)) {
                    PBLog.d();
                } else {
                    try {
                        props.put("from_distinct_id", prevDistinctId);
                        props.put("to_distinct_id", newDistinctId);
                        AnalyticsToolbox.sendSignal(myCustomerIntel.context, "Switching distinct_id", props);
                        PBLog.d();
                    } catch (JSONException e) {
                        PBLog.logException(e);
                    }
                    new StringBuilder("processingNewCohort: Switching distinct_id from:").append(prevDistinctId).append(" to ")
                            .append(newDistinctId);
                    PBLog.d();
                }
            } else {
                PBLog.d();
            }
        } else {
            PBLog.d();
        }
    }

    public final boolean hasMember() {
        return member != null;
    }

    public final int getAssetsLimit() {
        // Falls back to the small limit of 25 while no member is loaded.
        return hasMember() ? member.getAssetsLimit() : SMALL_ASSETS_LIMIT;
    }

    public final Plan.Type getPlanType() {
        // UNKNOWN when either the member or its plan is missing.
        return member != null && member.getPlan() != null ? member.getPlan().getType() : Plan.Type.UNKNOWN;
    }

    public final void setPlanType(Plan.Type planType) {
        // Does nothing without a member and a plan.
        if (member != null && member.getPlan() != null) member.getPlan().setType(planType);
    }

    public final void requestRewards() {
        PBLog.d();
        // getRewards is sent with no parameters.
        HashMap<String, Object> params = new HashMap<String, Object>();

        SimpleAbstractCallback rewardsCallback = new SimpleAbstractCallback(callbackId, "onGetRewards") {
            @Override
            public void executeCallback(String result) {

                PBLog.d();
                JsonParser parser = new JsonParser();
                JsonElement root = parser.parse(result);
                JsonObject response;
                boolean failed = false;

                // When the reply is wrapped in an array, only its first element is read.
                if (root.isJsonArray()) {

                    JsonArray array = (JsonArray) parser.parse(result);
                    response = (JsonObject) array.get(0);
                } else {
                    response = (JsonObject) root;
                }

                // Only status 0 counts as success; a missing status or any other value leads to a
                // FAIL event.
                if (response.has("status")) {
                    if (response.get("status").getAsInt() == 0) {
                        PBLog.d();
                        // rewards is replaced, and the completed handles are rebuilt from scratch
                        // out of the new list.
                        rewards = Reward.buildRewardsFromJson(response.get("response").getAsJsonArray());
                        completedRewardHandles = new ArrayList<String>();

                        for (Reward reward : rewards) {
                            if (reward.isStateCompleted()) {
                                completedRewardHandles.add(reward.getHandle());
                            }
                            // Sets pref_mobile_reward_earned to true for an install_on_mobile
                            // reward in the not-available state; nothing here sets it back to
                            // false.
                            if ("install_on_mobile".equals(reward.getHandle()) && reward.isStateNotAvailable()) {
                                SharedPreferences.Editor edit = preferencesHelper.prefs.edit();
                                edit.putBoolean("pref_mobile_reward_earned", true);
                                edit.commit();
                            }
                        }

                        // Analytics is updated only when a member is loaded, because the granted
                        // count comes from it.
                        if (analyticsToolbox != null && member != null) {
                            analyticsToolbox.trackRewards(member.getPasswordsGranted(), completedRewardHandles);
                        }

                    } else {
                        PBLog.d();
                        failed = true;
                    }
                } else {
                    failed = true;
                }

                // A final copy is needed so the anonymous Runnable can capture the outcome.
                final boolean finalSuccess = !failed;
                // Once parsing reaches this point, exactly one RewardUpdatedEvent is posted,
                // SUCCEED or FAIL.
                ThreadUtil.post2(new Runnable() {
                    @Override
                    public void run() {
                        if (finalSuccess) {
                            bus.post(new RewardUpdatedEvent(RewardUpdatedEvent.Result.SUCCEED));
                        } else {
                            bus.post(new RewardUpdatedEvent(RewardUpdatedEvent.Result.FAIL));
                        }
                    }
                });
            }
        };
        // The reply is routed to rewardsCallback, which is registered under callbackId.
        javascriptBridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("getRewards", params), this.javascriptBridge.getFgSender(), rewardsCallback);
    }

    public final void sendIntentEvent(String event) {
        PBLog.d();
        // Only free-plan accounts send intent events, and the reply is only logged.
        if (getPlanType().isFreeAccount()) {
            SimpleAbstractCallback callback = new SimpleAbstractCallback(callbackId, "onSendIntent") {
                @Override
                public void executeCallback(String result) {
                    if (JavascriptBridgeImpl.isOk(result)) {
                        PBLog.d();
                    } else {
                        PBLog.d();
                    }
                }
            };
            JSONObject params = new JSONObject();
            try {
                params.put("event", event);
                // Sent inside the try because building params with put may throw JSONException, in
                // which case nothing is sent.
                javascriptBridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("sendIntent", params), this.javascriptBridge.getFgSender(), callback);
            } catch (JSONException e) {
                PBLog.warn();
            }
        }
    }

    /**
     * Returns the adjustment of the first reward whose handle matches. It returns 1 when rewards
     * are not loaded, name is null or no handle matches.
     */
    public final int getRewardAdjustment(String name) {
        if (rewards != null && name != null) {
            for (Reward reward : rewards) {
                if (name.equals(reward.getHandle())) {
                    return reward.getAdjustmentValue();
                }
            }
        }
        return 1;
    }

    /**
     * Returns true when rewards are not loaded or no handle matches, so an unknown reward counts
     * as pending.
     */
    public final boolean isRewardPending(String name) {
        if (rewards != null) {
            for (Reward reward : rewards) {
                if (name.equals(reward.getHandle())) {
                    return !reward.isStateCompleted();
                }
            }
        }
        return true;
    }
}
