package com.ixvafen.passwordbox.model.wallet;

/**
 * Gives access to an item's gender value.
 */
public interface GenderAccessor {

	WalletItemGender getGender();
	void setGender(WalletItemGender gender);

}
