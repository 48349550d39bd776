/*
 * Runnable that setEventListener gives to the JavaScript bridge; when run, it tells the provider's
 * current listener that it is ready.
 */
package com.ixvafen.passwordbox.keyboard;

class CredentialProviderImpl$ProviderReadyNotifier implements Runnable {
  final CredentialProviderImpl provider;

  CredentialProviderImpl$ProviderReadyNotifier(CredentialProviderImpl credentialProviderImpl) {
    provider = credentialProviderImpl;
  }

  public void run() {
    provider.eventListener.providerReadyEvent();
  }
}
