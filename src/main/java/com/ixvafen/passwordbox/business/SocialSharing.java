/*
 * Drives sharing of the user's referral link by email, Twitter and Facebook from a fragment. The
 * constructor injects its dependencies, asks the JavaScript bridge for the referral URLs, which
 * SocialSharingRawEvalCallback stores in shareUrl, and creates the shared SessionStatusCallback.
 * Hosts call restoreSession before registerCallback and forwardActivityResult, which all use the
 * active Facebook session, and unregisterCallback when done. Each share method reports a reward
 * event and analytics when a freemium service is present.
 */
package com.ixvafen.passwordbox.business;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;

import com.facebook.Session;
import com.facebook.SessionState;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;

import java.util.Iterator;
import java.util.UUID;

import javax.inject.Inject;

public class SocialSharing {

    Fragment fragment;
    private SessionStatusCallback sessionCallback;
    /**
     * Unique per instance, so removeCallbacksForParent drops only the bridge callbacks this object
     * registered.
     */
    private final String callbackId = "Sharing-" + UUID.randomUUID().toString();
    /**
     * Null until the bridge answers; the share methods read it as it stands.
     */
    String shareUrl;

    @Inject JavascriptBridgeImpl bridge;
    @Inject FreemiumService freemium;

    public SocialSharing(final Fragment fragment) {
        this.fragment = fragment;
        ((PasswordBoxApplicationSupport) fragment.getActivity().getApplicationContext()).getObjectGraph().inject(SocialSharing.this);
        this.bridge.androidRawEval("FA.Background.fa_member.attributes.referral_urls", this.callbackId, new SocialSharingRawEvalCallback(this));
        this.sessionCallback = new SessionStatusCallback(this);
    }

    /**
     * Acts only when no session is active: restores one from the saved bundle if possible,
     * otherwise creates a new one, and if a cached token was loaded, opens it for reading without
     * showing a login screen.
     */
    public final void restoreSession(final Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this.fragment.getActivity(), null, this.sessionCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this.fragment.getActivity());
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this.fragment.getActivity()).setCallback(this.sessionCallback));
            }
        }
    }

    /**
     * Requires an active session, as set up by restoreSession.
     */
    public final void registerCallback() {
        Session.getActiveSession().addCallback(this.sessionCallback);
    }

    public final void unregisterCallback() {
        Session.getActiveSession().removeCallback(this.sessionCallback);
        this.bridge.removeCallbacksForParent(callbackId);
    }

    /**
     * Lets the active session finish a login that ran in another activity.
     */
    public final void forwardActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Session.getActiveSession().onActivityResult(this.fragment.getActivity(), requestCode, resultCode, data);
    }

    public final void shareByEmail() {
        final Context context = this.fragment.getActivity();
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/html");
        // A single empty recipient, leaving the address to the user.
        intent.putExtra("android.intent.extra.EMAIL", new String[] {""});
        intent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.share_by_email_subject));
        // The body template receives the link twice.
        intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(context.getString(R.string.share_by_email_body, new Object[] {this.shareUrl, this.shareUrl})));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_by_email_caption)));

        // The reward event and analytics go out when the chooser is started, not when a message is
        // sent.
        if (this.freemium != null) {
            this.freemium.sendIntentEvent("refer_someone");
            AnalyticsToolbox.trackEvent(context, "Completed a reward task",
                    new Props("intent_name", "refer_someone", "reward_password_count",
                    Integer.valueOf(this.freemium.getRewardAdjustment("tell_friends"))));
        }
    }

    /**
     * Scans activities that accept a plain-text SEND for the first whose package starts with the
     * matched prefix and pins the intent to it; returns null when no such app is installed.
     */
    public final Intent findTwitterIntent() {
        final Context context = this.fragment.getActivity();
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        Iterator<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator();
        String packageName;
        do {
            if (!targets.hasNext()) {
                return null;
            }
        } while((packageName = targets.next().activityInfo.packageName) == null || !packageName.startsWith("com.twitter.android"));
        intent.setPackage(packageName);
        return intent;
    }

    /**
     * Expects the intent returned by findTwitterIntent.
     */
    public final void shareOnTwitter(final Intent intent) {
        final Context context = this.fragment.getActivity();
        intent.putExtra("android.intent.extra.TEXT", context.getString(R.string.share_on_twitter_tweet, new Object[] {this.shareUrl}));
        context.startActivity(intent);

        if (this.freemium != null) {
            this.freemium.sendIntentEvent("spread_love_on_twitter");
            AnalyticsToolbox.trackEvent(this.fragment.getActivity(), "Completed a reward task",
                    new Props("intent_name", "spread_love_on_twitter", "reward_password_count",
                    Integer.valueOf(this.freemium.getRewardAdjustment("share_on_twitter"))));
        }
    }

    public final void shareOnFacebook() {
        final Session session = Session.getActiveSession();
        // An opened or closed session is reopened through openActiveSession with login UI allowed
        // and pendingNameDialog set, so opening leads to the account dialog; any other state is
        // opened for reading with pendingFeedDialog set, leading straight to the feed dialog.
        if (session.isOpened() || session.isClosed()) {
            this.sessionCallback.pendingNameDialog = true;
            Session.openActiveSession(this.fragment.getActivity(), true, this.sessionCallback);
        } else {
            this.sessionCallback.pendingFeedDialog = true;
            session.openForRead(new Session.OpenRequest(this.fragment.getActivity()).setCallback(this.sessionCallback));
        }

        if (this.freemium != null) {
            this.freemium.sendIntentEvent("spread_love_on_facebook");
            AnalyticsToolbox.trackEvent(this.fragment.getActivity(), "Completed a reward task",
                    new Props("intent_name", "spread_love_on_facebook", "reward_password_count",
                    Integer.valueOf(this.freemium.getRewardAdjustment("share_on_facebook"))));
        }
    }

}
