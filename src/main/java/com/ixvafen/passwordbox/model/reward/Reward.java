/*
 * Models one reward entry parsed from a JSON array and answers questions about its state and
 * platform. buildRewardsFromJson turns the array into a list through Gson and the shared list
 * type. The predicates then compare the parsed state and platform strings without regard to letter
 * case, and isStateValidForMobileAndEnabled combines the enabled-state check with the mobile
 * platform check.
 */
package com.ixvafen.passwordbox.model.reward;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

public class Reward {
    public static final String INTENT_LEGACY = "assign_digital_heir";
    public static final String INTENT_LOGIN_ON_DESKTOP = "login_on_desktop";
    public static final String INTENT_LOGIN_ON_MOBILE = "login_on_mobile";
    public static final String INTENT_RATE_APP = "rate_app";
    public static final String INTENT_REFER_FRIEND = "refer_someone";
    public static final String INTENT_SHARE_ASSET = "share_asset";
    public static final String INTENT_SHARE_FACEBOOK = "spread_love_on_facebook";
    public static final String INTENT_SHARE_TWITTER = "spread_love_on_twitter";
    public static final String REWARD_HANDLE_INSTALL_DESKTOP = "install_on_desktop";
    public static final String REWARD_HANDLE_INSTALL_MOBILE = "install_on_mobile";
    public static final String REWARD_HANDLE_LEGACY = "use_legacy_locker";
    public static final String REWARD_HANDLE_RATE_APP = "rate_in_app_store";
    public static final String REWARD_HANDLE_REFER_FRIEND = "tell_friends";
    public static final String REWARD_HANDLE_SHARE_ASSET = "share_password";
    public static final String REWARD_HANDLE_SHARE_FACEBOOK = "share_on_facebook";
    public static final String REWARD_HANDLE_SHARE_TWITTER = "share_on_twitter";
    /**
     * Platform and state values are compared against lower-cased input, so these constants must
     * stay lower case.
     */
    private static final String PLATFORM_ANY = "any";
    private static final String PLATFORM_DESKTOP = "desktop";
    private static final String PLATFORM_MOBILE = "mobile";
    private static final String STATE_AVAILABLE = "available";
    private static final String STATE_COMPLETED = "completed";
    private static final String STATE_PARTIAL = "partial";
    /**
     * Built once and shared; it gives Gson the full generic type, so the list holds Reward objects
     * rather than maps.
     */
    private static final Type rewardListType = new RewardTypeToken().getType();
    /**
     * Gson fills each field from its SerializedName key, or from the field name when none is
     * given, so event_count lands in triggeredCount.
     */
    @SerializedName("adjustment_value")
    @Expose
    private Integer adjustmentValue;
    @SerializedName("award_count")
    @Expose
    private Integer awardCount;
    @Expose
    private String handle;
    @Expose
    private String platform;
    @Expose
    private String state;
    @SerializedName("event_count")
    @Expose
    private Integer triggeredCount;

    public static List<Reward> buildRewardsFromJson(JsonArray jsonRewards) {
        // An empty array gives an empty list.
        return new Gson().fromJson(jsonRewards, rewardListType);
    }

    public String getState() {
        return this.state;
    }

    public void setState(String str) {
        this.state = str;
    }

    public boolean isStateEnabled() {
        // State is lower-cased before comparing, so Available or PARTIAL also count; any other
        // value, such as completed, is not enabled.
        return STATE_AVAILABLE.equals(this.state.toLowerCase()) || STATE_PARTIAL.equals(this.state.toLowerCase());
    }

    public boolean isStateNotAvailable() {
        // True for every state other than available, so both partial and completed return true.
        return !STATE_AVAILABLE.equals(this.state.toLowerCase());
    }

    public String getHandle() {
        return this.handle;
    }

    public void setHandle(String str) {
        this.handle = str;
    }

    public boolean isStateCompleted() {
        return STATE_COMPLETED.equals(getState().toLowerCase());
    }

    public boolean isValidForMobilePlatform() {
        // A missing platform counts as valid for mobile; otherwise only any or mobile pass, in any
        // letter case.
        return this.platform == null || PLATFORM_ANY.equals(this.platform.toLowerCase()) || PLATFORM_MOBILE.equals(this.platform.toLowerCase());
    }

    public boolean isStateValidForMobileAndEnabled() {
        return isStateEnabled() && isValidForMobilePlatform();
    }

    public int getAdjustmentValue() {
        // An absent adjustment_value reads as 0 instead of null.
        return this.adjustmentValue == null ? 0 : this.adjustmentValue.intValue();
    }
}
