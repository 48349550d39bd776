package com.ixvafen.passwordbox.api.jsbridge;

/**
 * A reply handler for a message sent to the background page. A callback with a signature is
 * registered under it and run when the page answers with that uuid (fromFg); one without a
 * signature is sent under its non-native callback key instead.
 */
public interface CallbackExecutable {

    void executeCallback(String data);

    /**
     * @return the key the callback is registered and sent under, or null for none
     */
    String getSignature();

    /**
     * @return the key of the owner, used to drop all its pending callbacks at once
     */
    String getParentKey();

    long getCreationTime();

    /**
     * @return the uuid given by the JavaScript side for a message it originated, or null
     */
    String getNonNativeCallbackKey();
}
