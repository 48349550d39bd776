/*
 * Hands a decrypted password to its callback on the main thread. decryptPassword posts it with the
 * value on success or with null on failure, and run passes that value on.
 */
package com.ixvafen.passwordbox.keyboard;

class CredentialProviderImpl$DecryptedValueDelivery implements Runnable {
  final CredentialProviderImpl provider;
  final CredentialProviderInterface$DecryptedItemCallback callback;
  final String value;

  CredentialProviderImpl$DecryptedValueDelivery(CredentialProviderImpl credentialProviderImpl, CredentialProviderInterface$DecryptedItemCallback decrypteditemcallback, String decryptedValue) {
    provider = credentialProviderImpl;
    callback = decrypteditemcallback;
    value = decryptedValue;
  }

  public void run() {
    callback.decryptedValue(value);
  }
}
