package com.ixvafen.passwordbox.keyboard;

/**
 * Carries an already decrypted value onto the main thread, so the callback always runs there.
 */
class CredentialProviderImpl$2 implements Runnable {
  final CredentialProviderImpl provider;
  final CredentialProviderInterface$DecryptedItemCallback callback;
  final String value;

  CredentialProviderImpl$2(CredentialProviderImpl credentialProviderImpl, CredentialProviderInterface$DecryptedItemCallback decrypteditemcallback, String str) {
    provider = credentialProviderImpl;
    callback = decrypteditemcallback;
    value = str;
  }

  public void run() {
    callback.decryptedValue(value);
  }
}
