/*
 * Base for bridge reply callbacks. It records the owner's parent key, a signature made of the root
 * name followed by a random UUID, and the creation time in milliseconds. Subclasses supply only
 * executeCallback.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import java.util.UUID;

/**
 * Callback base holding its parent key, a unique signature and its creation time.
 */
public abstract class SimpleAbstractCallback implements CallbackExecutable {

    private final String parentKey;

    private final String signature;

    private final long timestamp;

    public SimpleAbstractCallback(String parentKey, String signatureRoot) {
        this.parentKey = parentKey;
        // The UUID suffix gives two callbacks built with the same root, such as
        // "onCreateShareLink", different signatures.
        signature = signatureRoot + UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();
    }

    @Override
    public String getParentKey() {
        return parentKey;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    public long getCreationTime() {
        return timestamp;
    }

    @Override
    public String getNonNativeCallbackKey() {
        // This base never supplies a non-native callback key.
        return null;
    }
}
