package com.ixvafen.passwordbox.model.wallet;

/**
 * Gives access to an item's state or province code.
 */
public interface StateProvinceAccessor {

	String getState();
	void setState(String state);

}
