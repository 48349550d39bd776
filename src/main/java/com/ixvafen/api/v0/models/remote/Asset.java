package com.ixvafen.api.v0.models.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped record of an asset. passwordK and memoK are encrypted with the account's content key; a shared asset carries its owner's memberId and a password encrypted with the key shared with that owner.
 */
public class Asset implements Serializable {
	@Expose
	private Long id;

	@Expose
	@SerializedName("password_k")
	private String passwordK;

	@Expose
	@SerializedName("memo_k")
	private String memoK;

	@Expose
	private String password;

	@Expose
	@SerializedName("member_id")
	private Long memberId;

	public Long getId() {
		return id;
	}

	public String getPasswordK() {
		return passwordK;
	}

	public void setPasswordK(final String aValue) {
		passwordK = aValue;
	}

	public String getMemoK() {
		return memoK;
	}

	public String getPassword() {
		return password;
	}

	public Long getMemberId() {
		return memberId;
	}
}
