package com.ixvafen.passwordbox.model.wallet;

/**
 * A country: its ISO code and its display name.
 */
public class Country {

	private final String code;
	private final String name;

	public Country(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}
}
