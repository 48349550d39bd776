/*
 * Holds one secret record exchanged as JSON through Gson. Each field carries @Expose, and
 * @SerializedName where the JSON key differs, so Gson maps snake_case keys such as "asset_id" and
 * "crypted_key" onto these fields. Each value has a getter and a setter, plus a with* method that
 * calls the setter and returns this so calls can be chained on one object. equals, hashCode and
 * toString all cover the same seven fields, so objects that compare equal also hash alike.
 */
package com.ixvafen.api.v0.models.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is a boxed type, so any of them may be null, and equals and hashCode treat null as a
 * value of its own.
 */
public class Secret implements Serializable {
	@Expose
	@SerializedName("asset_id")
	private Long assetId;

	@Expose
	private Boolean confirmed;

	@Expose
	@SerializedName("contact_id")
	private Long contactId;

	@Expose
	@SerializedName("crypted_key")
	private String cryptedKey;

	@Expose
	private Long id;

	@Expose
	private Boolean shared;

	@Expose
	private Boolean visible;

	public Long getAssetId() {
		return assetId;
	}

	public void setAssetId(final Long aValue) {
		assetId = aValue;
	}

	/**
	 * Delegates to setAssetId, so a change to that setter also applies here; every with* method in
	 * this class follows the same pattern.
	 */
	public Secret withAssetId(final Long aValue) {
		setAssetId(aValue);
		return this;
	}


	public Boolean getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(final Boolean aValue) {
		confirmed = aValue;
	}

	public Secret withConfirmed(final Boolean aValue) {
		setConfirmed(aValue);
		return this;
	}


	public Long getContactId() {
		return contactId;
	}

	public void setContactId(final Long aValue) {
		contactId = aValue;
	}

	public Secret withContactId(final Long aValue) {
		setContactId(aValue);
		return this;
	}


	public String getCryptedKey() {
		return cryptedKey;
	}

	public void setCryptedKey(final String aValue) {
		cryptedKey = aValue;
	}

	public Secret withCryptedKey(final String aValue) {
		setCryptedKey(aValue);
		return this;
	}


	public Long getId() {
		return id;
	}

	public void setId(final Long aValue) {
		id = aValue;
	}

	public Secret withId(final Long aValue) {
		setId(aValue);
		return this;
	}


	public Boolean getShared() {
		return shared;
	}

	public void setShared(final Boolean aValue) {
		shared = aValue;
	}

	public Secret withShared(final Boolean aValue) {
		setShared(aValue);
		return this;
	}


	public Boolean getVisible() {
		return visible;
	}

	public void setVisible(final Boolean aValue) {
		visible = aValue;
	}

	public Secret withVisible(final Boolean aValue) {
		setVisible(aValue);
		return this;
	}


	@Override
	public String toString() {
		// String values are wrapped in single quotes and other values are not; a null field prints
		// as the word null.
		return "Secret{" +
				"assetId=" + assetId +
				", confirmed=" + confirmed +
				", contactId=" + contactId +
				", cryptedKey='" + cryptedKey + '\'' +
				", id=" + id +
				", shared=" + shared +
				", visible=" + visible +
				'}';
	}

	@Override
	public boolean equals(final Object o) {
		boolean equal;
		if (this == o)
				equal = true;
		else {
			// Comparing getClass() instead of using instanceof means a subclass instance is never
			// equal to a plain Secret, even with the same field values.
			if ((o == null) || (getClass() != o.getClass()))
				equal = false;
			else {

				final Secret secret = (Secret) o;
				// Fields are compared in declaration order, and the first mismatch decides the
				// result; each test counts two nulls as a match and one null as a mismatch.
				if (!(assetId != null ? assetId.equals(secret.assetId) : secret.assetId == null)) equal = false;
				else {
					if (!(confirmed != null ? confirmed.equals(secret.confirmed) : secret.confirmed == null)) equal = false;
					else {
						if (!(contactId != null ? contactId.equals(secret.contactId) : secret.contactId == null)) equal = false;
						else {
							if (!(cryptedKey != null ? cryptedKey.equals(secret.cryptedKey) : secret.cryptedKey == null)) equal = false;
							else {
								if (!(id != null ? id.equals(secret.id) : secret.id == null)) equal = false;
								else {
									if (!(shared != null ? shared.equals(secret.shared) : secret.shared == null)) equal = false;
									else {
										// The double negation means equal is true when visible
										// equals the other's visible or both are null; for example
										// true against true gives !(!true), so true, while null
										// against false gives !(true), so false.
										if (!(visible != null ? !visible.equals(secret.visible) : secret.visible != null)) equal = true;
										else equal = false;
									}
								}
							}
						}
					}
				}
			}
		}

		return equal;
	}

	@Override
	public int hashCode() {
		// Folds each field's hash into a running total by multiplying by 31, with 0 for null. With
		// only assetId set to 5L, the result is 5 times 31^6, which wraps around in int
		// arithmetic.
		int result = (assetId != null ? assetId.hashCode() : 0);
		result = 31 * result + (confirmed != null ? confirmed.hashCode() : 0);
		result = 31 * result + (contactId != null ? contactId.hashCode() : 0);
		result = 31 * result + (cryptedKey != null ? cryptedKey.hashCode() : 0);
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (shared != null ? shared.hashCode() : 0);
		result = 31 * result + (visible != null ? visible.hashCode() : 0);
		return result;
	}
}
