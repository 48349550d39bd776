/*
 * Lets callers read and replace an item's country as a string.
 */
package com.ixvafen.passwordbox.model.wallet;

public interface CountryAccessor {
	
	String getCountry();
	void setCountry(String country);

}
