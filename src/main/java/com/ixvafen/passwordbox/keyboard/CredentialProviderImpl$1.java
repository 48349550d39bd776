package com.ixvafen.passwordbox.keyboard;

class CredentialProviderImpl$1 implements Runnable {
  final CredentialProviderImpl provider;

  CredentialProviderImpl$1(CredentialProviderImpl credentialProviderImpl) {
    provider = credentialProviderImpl;
  }

  /**
   * Reads the listener when it runs, so the latest one set is called.
   */
  public void run() {
    provider.eventListener.providerReadyEvent();
  }
}
