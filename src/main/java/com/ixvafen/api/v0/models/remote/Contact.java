package com.ixvafen.api.v0.models.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped record of a contact. publicKey is the JSON text of the contact's RSA key; secretMemberK and secretContactPub hold the key shared with the contact, wrapped with the content key and with the contact's public key.
 */
public class Contact implements Serializable {
	@Expose
	private Long id;

	@Expose
	@SerializedName("member_id")
	private Long memberId;

	@Expose
	private String email;

	@Expose
	@SerializedName("public_key")
	private String publicKey;

	@Expose
	@SerializedName("secret_member_k")
	private String secretMemberK;

	@Expose
	@SerializedName("secret_contact_pub")
	private String secretContactPub;

	public Long getId() {
		return id;
	}

	public Long getMemberId() {
		return memberId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String aValue) {
		email = aValue;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getSecretMemberK() {
		return secretMemberK;
	}

	public void setSecretMemberK(final String aValue) {
		secretMemberK = aValue;
	}

	public String getSecretContactPub() {
		return secretContactPub;
	}

	public void setSecretContactPub(final String aValue) {
		secretContactPub = aValue;
	}
}
