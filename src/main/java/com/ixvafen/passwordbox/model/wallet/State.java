package com.ixvafen.passwordbox.model.wallet;

/**
 * A state or province, read by Gson from the "States" arrays of the states_*.json assets: objects
 * with "code" and "name".
 */
public class State {

	private String code;
	private String name;

	private State() {
	}

	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}
}
