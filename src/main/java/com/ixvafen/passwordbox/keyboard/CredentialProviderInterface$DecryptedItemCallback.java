package com.ixvafen.passwordbox.keyboard;

/**
 * CredentialProviderImpl calls this on the main thread, and only after decryption succeeds.
 */
public interface CredentialProviderInterface$DecryptedItemCallback {
  /**
   * Called when the password value is decoded.
   * @param decryptedValue decoded value
   */
  public void decryptedValue(String decryptedValue);
}
