package com.ixvafen.passwordbox.keyboard;

/**
 * Defines which notifications should be sent to a CredentialProvider user.
 */
public interface CredentialProviderEventListener {
  /**
   * It will be send after the WebView is initialized. It indicates, that it
   * is safe to ask for the data.
   */
  public void providerReadyEvent();
}
