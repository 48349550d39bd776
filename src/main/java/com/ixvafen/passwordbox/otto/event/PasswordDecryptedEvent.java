package com.ixvafen.passwordbox.otto.event;

/**
 * Carries the password of an asset once it has been decrypted.
 */
public class PasswordDecryptedEvent {
    public final Long assetId;
    public final String password;

    public PasswordDecryptedEvent(long assetId, String password) {
        this.assetId = assetId;
        this.password = password;
    }
}
