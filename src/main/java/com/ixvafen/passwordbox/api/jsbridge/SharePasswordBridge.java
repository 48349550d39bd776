/*
 * Turns each sharing operation into a JSON message made of a method name and a parameter map, and
 * sends it with bridge.nativeToBg along with a SimpleAbstractCallback that carries the parentKey
 * and a reply name. When the reply arrives, the callback parses it and updates the local model
 * only on success. It then posts the listener call through ThreadUtil.post, and a reply that is
 * not ok also posts a MemberValidationEvent on the injected eventBus. bridge, parentKey and
 * context come from BaseBridge, while eventBus and freemiumService are injected fields shared by
 * every callback.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.SharePasswordService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.model.SharingRequest;
import com.ixvafen.passwordbox.otto.event.MemberValidationEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.squareup.otto.Bus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends password sharing requests over the JavaScript bridge.
 */
@Singleton
public class SharePasswordBridge extends BaseBridge implements SharePasswordService {

    static final String TAG = SharePasswordBridge.class.getSimpleName();

    /**
     * A Gson type token, so that getSharingRequests can decode the reply as a list of response
     * objects and not as raw maps.
     */
    static Type GET_SHARING_REQUESTS_TYPE = new TypeToken<List<GetSharingRequestsResponse>>() {}.getType();

    @Inject
    public SharePasswordBridge(PasswordBoxApplicationSupport application) {
        super(application);
    }

    /**
     * These fields are injected by BaseBridge's constructor, from the application's graph, and
     * again by Dagger after the constructor returns.
     */
    @Inject
    Bus eventBus;
    @Inject
    FreemiumService freemiumService;

    @Override
    public void createShareLink(final AssetWrapper wrapper, final List<Sharee> sharees, final CreateShareLinkListener listener) {
        Map<String, Object> params = new HashMap<>();
        List<String> targets = new ArrayList<>();
        // Sharees without a contact are skipped: with three sharees, one of them lacking a
        // contact, two emails are sent.
        for (Sharee currentSharee : sharees) {
            if (currentSharee.getContact() != null) {
                targets.add(currentSharee.getContact().getEmail());
            }
        }
        params.put("asset_id", wrapper.getAssetId());
        // toJsonTree turns the list into a JSON array element, so "target" goes out as an array of
        // email strings.
        params.put("target", new Gson().toJsonTree(targets));

        String methodName = "createShareLink";

        String message = JavascriptBridgeImpl.createJsonMsg(methodName, params);

        SimpleAbstractCallback callback = new SimpleAbstractCallback(parentKey, "onCreateShareLink") {
            @Override
            public void executeCallback(String msg) {
                PBLog.d();
                final boolean ok = JavascriptBridgeImpl.isOk(msg);
                if (ok) {
                    // The model changes only after a successful reply, and it gets every passed
                    // sharee, including any whose contact was null and so was never sent.
                    wrapper.sharees.addAll(sharees);
                    // The reward intent and the analytics signal are sent only when a
                    // FreemiumService was injected, while the sharee update above happens either
                    // way.
                    if (freemiumService != null) {
                        freemiumService.sendIntentEvent("share_asset");
                        AnalyticsToolbox.sendSignal(context, "Completed a reward task",
                                new Props("intent_name", "share_asset", "reward_password_count", freemiumService.getRewardAdjustment("share_password")));
                    }
                }
                // The model has already been updated when the listener runs, so it sees the new
                // sharees.
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(ok);
                        if (!ok) {
                            eventBus.post(new MemberValidationEvent());
                        }
                    }
                });
            }
        };
        bridge.nativeToBg(message, JavascriptBridgeImpl.buildSender(), callback);
    }

    @Override
    public void deleteShareLink(final AssetWrapper wrapper, final Sharee sharee, final DeleteShareLinkListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("asset_id", wrapper.getAssetId());
        // Unlike createShareLink, "target" is a single email string here, and the sharee must have
        // a contact.
        params.put("target", sharee.getContact().getEmail());

        String methodName = "deleteShareLink";

        String message = JavascriptBridgeImpl.createJSONMsg(methodName, params);

        SimpleAbstractCallback callback = new SimpleAbstractCallback(parentKey, "onDeleteShareLink") {
            @Override
            public void executeCallback(String msg) {
                final boolean ok = JavascriptBridgeImpl.isOk(msg);
                if (ok) {
                    // List.remove(Object) matches by equals, so the removal depends on how Sharee
                    // defines equality.
                    wrapper.sharees.remove(sharee);
                }
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(ok);
                        if (!ok) {
                            eventBus.post(new MemberValidationEvent());
                        }
                    }
                });
            }
        };
        bridge.nativeToBg(message, JavascriptBridgeImpl.buildSender(), callback);
    }

    @Override
    public void editShareLink(final AssetWrapper wrapper, final List<Sharee> sharees, final boolean visible, final EditShareLinkListener listener) {
        Map<String, Object> params = new HashMap<>();
        List<String> targets = new ArrayList<>();
        for (Sharee currentSharee : sharees) {
            // Null sharees and sharees without a contact are both left out of the targets.
            if (currentSharee != null && currentSharee.getContact() != null) {
                targets.add(currentSharee.getContact().getEmail());
            }
        }
        params.put("asset_id", wrapper.getAssetId());
        params.put("target", new Gson().toJsonTree(targets));
        // Sent as a JSON boolean, and on success the same value is copied onto the sharees.
        params.put("is_pwd_visible", visible);

        String methodName = "editShareLink";

        String message = JavascriptBridgeImpl.createJsonMsg(methodName, params);

        SimpleAbstractCallback callback = new SimpleAbstractCallback(parentKey, "onEditShareLink") {
            @Override
            public void executeCallback(String msg) {
                final boolean ok = JavascriptBridgeImpl.isOk(msg);
                if (ok) {
                    // Visibility is set on every non-null sharee, including those left out of
                    // "targets" for having no contact.
                    for (Sharee sharee : sharees) {
                        if (sharee != null) {
                            sharee.setVisible(visible);
                        }
                    }
                }
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(ok);
                        if (!ok) {
                            eventBus.post(new MemberValidationEvent());
                        }
                    }
                });
            }
        };
        bridge.nativeToBg(message, JavascriptBridgeImpl.buildSender(), callback);
    }

    @Override
    public void getSharingRequests(final GetSharingRequestListener listener) {
        // The request carries no parameters; only the method name matters.
        Map<String, Object> params = new HashMap<>();
        String methodName = "getSharingRequests";
        String message = JavascriptBridgeImpl.createJsonMsg(methodName, params);

        SimpleAbstractCallback callback = new SimpleAbstractCallback(parentKey, "onGetSharingRequests") {
            @Override
            public void executeCallback(String msg) {
                // Only the first element of the list is read. Status 0 delivers its requests and
                // status 2 posts a validation event, while any other status posts nothing, so the
                // listener is never called.
                List<GetSharingRequestsResponse> responses = new Gson().fromJson(msg, GET_SHARING_REQUESTS_TYPE);
                final GetSharingRequestsResponse response = responses.get(0);
                if (response.status == 0) {
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response.requests);
                        }
                    });
                } else if (response.status == 2) {
                    // Status 2 asks for the member to be validated again
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new MemberValidationEvent());
                        }
                    });
                }
            }
        };
        bridge.nativeToBg(message, JavascriptBridgeImpl.buildSender(), callback);
    }

    @Override
    public void acceptInvivation(final SharingRequest request, final AcceptInvitationListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The invitation is identified to the background side by the request's member id.
        params.put("target_id", request.getMemberId());

        String methodName = "acceptInvitation";

        String message = JavascriptBridgeImpl.createJSONMsg(methodName, params);

        SimpleAbstractCallback callback = new SimpleAbstractCallback(parentKey, "onAcceptInvitation") {
            @Override
            public void executeCallback(String msg) {
                final boolean ok = JavascriptBridgeImpl.isOk(msg);
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // onResult takes no argument and is called whether or not the reply was
                        // ok, so a failure shows only through the validation event.
                        listener.onResult();
                        if (!ok) {
                            eventBus.post(new MemberValidationEvent());
                        }
                    }
                });
            }
        };
        bridge.nativeToBg(message, JavascriptBridgeImpl.buildSender(), callback);
    }

    @Override
    public void declineInvitation(final SharingRequest request, final DeclineInvitationListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("target_id", request.getMemberId());

        String methodName = "declineInvitation";

        String message = JavascriptBridgeImpl.createJSONMsg(methodName, params);

        SimpleAbstractCallback callback = new SimpleAbstractCallback(parentKey, "onDeclineInvitation") {
            @Override
            public void executeCallback(String msg) {
                final boolean ok = JavascriptBridgeImpl.isOk(msg);
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult();
                        if (!ok) {
                            eventBus.post(new MemberValidationEvent());
                        }
                    }
                });
            }
        };
        bridge.nativeToBg(message, JavascriptBridgeImpl.buildSender(), callback);
    }

    /**
     * Helper class - used with GSON
     */
    static class GetSharingRequestsResponse {
        /**
         * Status 0 means success and 2 means the member must be validated again, as handled in
         * getSharingRequests.
         */
        int status;
        /**
         * Filled only when the reply's JSON carries a "requests" list.
         */
        List<SharingRequest> requests;
    }
}
