/*
 * Sends user feedback to the background script and reports the outcome. sendFeedBack builds a
 * sendFeedback message whose reply goes to onSendFeedback. onSendFeedback shows a toast on the
 * main thread and posts FeedbackSentEvent, plus a MemberValidationEvent when sending fails. Each
 * instance registers itself on the bus when it is constructed.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.FeedbackService;
import com.ixvafen.passwordbox.otto.event.FeedbackSentEvent;
import com.ixvafen.passwordbox.otto.event.MemberValidationEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * JavascriptBridgeImpl section calling the background to handle feedback.
 */
@Singleton
public class FeedbackBridge extends BaseBridge implements FeedbackService {
    private static final String TAG = FeedbackBridge.class.getSimpleName();

    /**
     * Posts the runnable to the context's main Looper through a new Handler, so it runs later on
     * the main thread.
     */
    @Deprecated
    private static void runOnMainThread(final Context context, final Runnable runnable) {
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(runnable);
    }

    /**
     * EventBus for posting the feedback results.
     */
    @Inject
    Bus eventBus;

    /**
     * eventBus must already be set when register runs here. Per the inject adapter, BaseBridge's
     * constructor injects the fields first, and injectMembers later sets the same instance again.
     */
    @Inject
    public FeedbackBridge(final PasswordBoxApplicationSupport ctx) {
        super(ctx);
        eventBus.register(this);
    }

    final void onSendFeedback(final String options) {
        PBLog.verbose();
        runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                // Toasts need the main thread, which is why this whole block runs through the
                // handler.
                final boolean res = bridge.isOk(options);
                if (res) {
                    Toast.makeText(context, R.string.feedback_successfully_sent, Toast.LENGTH_SHORT).show();
                } else {
                    // if it fails, revalidate the email
                    Toast.makeText(context, R.string.errorMsg_unexpected, Toast.LENGTH_SHORT).show();
                    eventBus.post(new MemberValidationEvent());
                }

                // Posted for both outcomes, carrying the result; on failure it follows the
                // MemberValidationEvent.
                eventBus.post(new FeedbackSentEvent(res));
            }
        });

    }

    @Override
    public void sendFeedBack(final String type, final String message) {
        final Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        // Double quotes in the free-text message are escaped before it goes into the JSON message,
        // while type is passed unchanged.
        map.put("message", JavascriptBridgeImpl.escapeDoubleQuote(message));
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("sendFeedback", map), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "onSendFeedback") {
            @Override
            public void executeCallback(final String options) {
                onSendFeedback(options);
            }
        });
    }
}
