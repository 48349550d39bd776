/*
 * Asks the background script to send two kinds of email, a verification resend and a sync link,
 * each with an empty parameter map. Each reply is reduced to a success flag by isOk and handed to
 * the optional EmailListener.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.business.FreemiumService;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * JavascriptBridgeImpl section to handle the calls between the UI and the background to send emails to the user.
 */
@Singleton
public class MailBridge extends BaseBridge {

    @Inject
    FreemiumService freemiumService;

    @Inject
    public MailBridge(final PasswordBoxApplicationSupport ctx) {
        super(ctx);
    }

    /**
     * Receives whether the background reported the email as sent, and is called from the bridge's
     * reply callback.
     */
    public interface EmailListener {
        void onSendEmail(boolean success);
    }

    public void resendEmailVerification(final EmailListener listener) {
        final HashMap<String, Object> map = new HashMap<>();
        bridge.nativeToBg(JavascriptBridgeImpl.createJsonMsg("resendEmailVerification", map), JavascriptBridgeImpl.buildSender(), new SimpleAbstractCallback(parentKey, "resendEmailVerification") {
            @Override
            public void executeCallback(final String options) {
                final boolean ok = JavascriptBridgeImpl.isOk(options);
                // A null listener is allowed; the reply is then parsed and its result dropped.
                if (listener != null) {
                    listener.onSendEmail(ok);
                }
            }
        });
    }

    public void sendSyncLink(final EmailListener listener) {
        final HashMap<String, Object> map = new HashMap<>();
        // Follows the same flow as resendEmailVerification, with the parent key and "sendSyncLink"
        // identifying the callback.
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("sendSyncLink", map), bridge.getFgSender(), new SimpleAbstractCallback(parentKey, "sendSyncLink") {
            @Override
            public void executeCallback(final String options) {
                final boolean ok = JavascriptBridgeImpl.isOk(options);
                if (listener != null) {
                    listener.onSendEmail(ok);
                }
            }
        });
    }
}
