/*
 * Sends referral requests to the background page through the shared JavaScript bridge and turns
 * each reply into a listener call. Each request registers a SimpleAbstractCallback under this
 * instance's parent key, so unregisterCallbacks drops replies still pending. The callback parses
 * the reply on the bridge's thread, then hands the listener call to ThreadUtil.post.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.model.GetReferralsResponse;
import com.ixvafen.passwordbox.model.Referral;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Referrals (friends the member invited) through the background page.
 * <p/>
 * Messages: "getReferrals" {} answered by {"response":{"completed":[..],"sent":[..],"unavailable":[..]}}
 * (each entry {id, fullname, email}), bare or as element 0 of an array; "resendReferralLink"
 * {link_id} answered by [{status}], 0 meaning sent.
 */
@Singleton
public class ReferralBridge extends BaseBridge {

    /**
     * A single injected instance; the BaseBridge constructor fills the bridge field from the
     * application's object graph.
     */
    @Inject
    public ReferralBridge(PasswordBoxApplicationSupport support) {
        super(support);
    }

    public void getReferrals(final ReferralBridge$GetReferralsListener listener) {
        // The request carries empty params; its reply comes back to the callback signed
        // onGetReferrals.
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("getReferrals", new HashMap<String, Object>()), bridge.getFgSender(),
                new SimpleAbstractCallback(parentKey, "onGetReferrals") {
                    @Override
                    public void executeCallback(String data) {
                        List<Referral> referrals;
                        try {
                            JsonElement reply = new JsonParser().parse(data);
                            // The reply may come bare or wrapped in an array, and only element 0
                            // of an array is read, so [{"response":{...}}] becomes
                            // {"response":{...}}.
                            if (reply.isJsonArray()) {
                                reply = reply.getAsJsonArray().get(0);
                            }
                            referrals = new Gson().fromJson(reply, GetReferralsResponse.class).getReferrals();
                        } catch (RuntimeException e) {
                            // An unreadable reply shows as no referral.
                            PBLog.logException(e);
                            // Malformed JSON, or an empty array whose get(0) throws, gives the
                            // listener an empty list.
                            referrals = new ArrayList<Referral>();
                        }
                        // Copied into a final local so the Runnable can capture it.
                        final List<Referral> result = referrals;
                        ThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGetReferrals(result);
                            }
                        });
                    }
                });
    }

    public void resendReferralLink(int linkId, final ReferralBridge$ResendReferralLinkListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        // link_id is the only parameter of this message.
        params.put("link_id", linkId);
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("resendReferralLink", params), bridge.getFgSender(),
                new SimpleAbstractCallback(parentKey, "onResendReferralLink") {
                    @Override
                    public void executeCallback(String data) {
                        // Success is decided from the raw reply before the thread hop, so the
                        // Runnable captures only a boolean.
                        final boolean ok = JavascriptBridgeImpl.isOk(data);
                        ThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResendReferralLink(ok);
                            }
                        });
                    }
                });
    }
}
