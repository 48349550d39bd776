package com.ixvafen.passwordbox.keyboard;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.api.proxy.AssetServiceProxy;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides the stored assets, identity items and credit card items, and decrypts asset passwords.
 */
@Singleton
public class CredentialProviderImpl implements CredentialProviderInterface {

  @Inject
  PBCommunication communication;

  @Inject
  JavascriptBridgeImpl javascriptBridge;

  @Inject
  AssetServiceProxy assetServiceProxy;

  @Inject
  SecuredItemsService securedItemsService;

  /** Store event listener */
  CredentialProviderEventListener eventListener;

  public CredentialProviderImpl() {
  }

  @Override
  public final void setEventListener(final CredentialProviderEventListener eventListener) {
    // The field must be stored before the runnable is submitted, because the runnable reads it
    // when it runs. Calling this again replaces the listener.
    this.eventListener = eventListener;
    // Notify the listener once the background web view has finished loading.
    javascriptBridge.submitWebViewBackgroundFinishedRunnable(new CredentialProviderImpl$ProviderReadyNotifier(this));
  }

  /**
   * Decode the password field
   *
   * @param item item to decode
   */
  @Override
  public final void decryptPassword(final AssetWrapper item, final CredentialProviderInterface$DecryptedItemCallback callback) {
    try {
      BugSenseHandler.leaveBreadcrumb("CredentialProviderImpl.decryptPassword(), decryptPasswordSync");
      // Decryption runs synchronously on the calling thread, and only the result is handed to the
      // main thread.
      final String value = assetServiceProxy.assetService.decryptPasswordSync(item);
      ThreadUtil.postToMainThread(new CredentialProviderImpl$DecryptedValueDelivery(this, callback, value));
    } catch (final Exception e) {
      PBLog.logError();
      BugSenseHandler.sendException(e);
      ThreadUtil.postToMainThread(new CredentialProviderImpl$DecryptedValueDelivery(this, callback, null));
    }
  }

  /**
   * Get the list of assets.
   *
   * @return list of assets
   */
  @Override
  public final List<AssetWrapper> getAssets() {
    return communication.getAssets();
  }

  /**
   * Get the list of identity items.
   *
   * @return list of identity items
   */
  @Override
  public final List<IdentityItem> getIdentityItems() {
    return securedItemsService.getItems(IdentityItem.class);
  }

  /**
   * Get the list of credit card items.
   *
   * @return list of credit card items
   */
  @Override
  public final List<CreditCardItem> getCreditCardItems() {
    return securedItemsService.getItems(CreditCardItem.class);
  }

}
