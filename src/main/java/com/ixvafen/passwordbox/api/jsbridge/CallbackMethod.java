package com.ixvafen.passwordbox.api.jsbridge;

/**
 * Carries a message that originated in JavaScript (toBg) to the background page. It has no
 * signature, so nothing is registered natively: the message is sent under the uuid the JavaScript
 * caller chose, and the answer goes back to that caller's callback in the background page.
 */
public class CallbackMethod implements CallbackExecutable {

    private final String parentKey;
    private final JavascriptBridgeImpl bridge;
    private final String methodGUID;
    private final long creationTime;

    public CallbackMethod(String parentKey, JavascriptBridgeImpl bridge, String methodGUID) {
        this.parentKey = parentKey;
        this.bridge = bridge;
        this.methodGUID = methodGUID;
        this.creationTime = System.currentTimeMillis();
    }

    @Override
    public void executeCallback(String data) {
        // Hands the answer to the JavaScript callback registered under the uuid.
        bridge.fromBg(methodGUID, data);
    }

    @Override
    public String getSignature() {
        return null;
    }

    @Override
    public String getParentKey() {
        return parentKey;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public String getNonNativeCallbackKey() {
        return methodGUID;
    }
}
