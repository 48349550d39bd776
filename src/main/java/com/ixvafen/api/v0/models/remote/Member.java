/*
 * Read-only holder for the member record. Gson fills each field from the JSON key of the same
 * name, or from the @SerializedName key for kKek, publicKey and privateKey. No field has a setter.
 */
package com.ixvafen.api.v0.models.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped record of the signed-in member, as the server sends it at sign-up and login.
 */
public class Member implements Serializable {
	@Expose
	private Long id;

	@Expose
	private String email;

	@Expose
	private String csrf;

	@Expose
	private String dr;

	@Expose
	private String salt;

	@Expose
	@SerializedName("k_kek")
	private String kKek;

	@Expose
	@SerializedName("public_key")
	private String publicKey;

	@Expose
	@SerializedName("private_key")
	private String privateKey;

	public Long getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getCsrf() {
		return csrf;
	}

	public String getDr() {
		return dr;
	}

	public String getSalt() {
		return salt;
	}

	/**
	 * The getter spells the field name with its first letter raised, so the JSON key k_kek
	 * surfaces as getKKek.
	 */
	public String getKKek() {
		return kKek;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}
}
