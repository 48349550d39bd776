package com.ixvafen.passwordbox.keyboard;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;

import java.util.List;

/**
 * Interface for a simple credential provider.
 */
public interface CredentialProviderInterface {

  /**
   * It returns the list of assets. Usernames and passwords.
   *
   * @return assets
   */
  List<AssetWrapper> getAssets();

  /**
   * It returns the list of identity items.
   *
   * @return identity items
   */
  List<IdentityItem> getIdentityItems();

  /**
   * It returns the list of credit card items.
   *
   * @return credit Card Items
   */
  List<CreditCardItem> getCreditCardItems();

  /**
   * Decodes the password.
   *
   * @param item     Item which holds password field
   * @param callback decrypted item callback
   */
  void decryptPassword(final AssetWrapper item, final CredentialProviderInterface$DecryptedItemCallback callback);

  /**
   * Sets the event listener.
   *
   * @param eventListener event listener
   */
  void setEventListener(final CredentialProviderEventListener eventListener);

}
