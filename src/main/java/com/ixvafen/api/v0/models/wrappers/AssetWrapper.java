/*
 * Wraps a remote Asset together with the local AccountState so callers can read and write its
 * encrypted password and memo fields. The key is chosen by which fields are set: the user's own
 * content-encryption key for passwordK and memoK, or a secret shared with the owning contact for
 * password. Failed decryption is logged and gives null, while failed encryption throws. The
 * factory and encryptPassword return wrappers, so calls can chain down to yield for the changed
 * asset.
 */
package com.ixvafen.api.v0.models.wrappers;

import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.KeyMaterial;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.Contact;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.InvalidCipherTextException;

public class AssetWrapper {

	private static final Logger LOGGER = LoggerFactory.getLogger(AssetWrapper.class);

	private final Asset asset;
	private final AccountState accountState;

	/**
	 * The factory takes the asset first, the reverse of the constructor's argument order.
	 */
	public static AssetWrapper wrap(final Asset asset, final AccountState accountState) {
		return new AssetWrapper(accountState, asset);
	}

	public AssetWrapper(final AccountState accountState, final Asset asset) {
		this.asset = asset;
		this.accountState = accountState;
	}

	public Asset yield() {
		return asset;
	}

	/**
	 * Only passwordK is checked, so an asset that also has memberId and password still counts as
	 * the user's own.
	 */
	public boolean belongsToUser() {
		return asset.getPasswordK() != null;
	}

	/**
	 * Both memberId and password must be present, since decryption needs the contact and the
	 * ciphertext.
	 */
	public boolean isSharedAsset() {
		return asset.getMemberId() != null && asset.getPassword() != null;
	}

	public boolean hasMemo() {
		return asset.getMemoK() != null;
	}

	public String getDecryptedPassword() {
		// The result stays null when neither branch applies, when no contact has the asset's
		// member id, or when decryption throws.
		String passwordPlaintext = null;
		try {
			KeyMaterial keyMaterial = accountState.getKeyMaterial();
			// The own-asset branch is tried first, so passwordK wins over the shared fields when
			// both are set.
			if (belongsToUser()) {
				passwordPlaintext = SimpleCryptoUtils.decryptData(asset.getPasswordK(),
						keyMaterial.getContentEncryptionKeyAsHexString());
			} else if (isSharedAsset()) {
				// a shared asset is encrypted with the secret shared with the contact that owns it
				for (final Contact contact : accountState.getContacts().values()) {
					// The first contact whose member id equals the asset's is used, and break
					// stops the search there.
					if (contact.getMemberId().equals(asset.getMemberId())) {
						// The contact's secretContactPub is decrypted with the account's RSA key
						// pair to recover the shared secret as hex, which then keys the password
						// decryption.
						final String assetSharedSecretHex = SimpleCryptoUtils.decryptSharedSecret(contact
								.getSecretContactPub(), keyMaterial.getRsaKeyPair());
						passwordPlaintext = SimpleCryptoUtils
								.decryptData(asset.getPassword(), assetSharedSecretHex);
						break;
					}
				}
			}
		} catch (InvalidCipherTextException e) {
			// This catch sits ahead of CryptoException, its superclass, so corrupted ciphertext
			// gets its own log line; either way the method returns null.
			LOGGER.error("Corrupted password asset ciphertext", e);
		} catch (CryptoException e) {
			LOGGER.error("Unable to decrypt asset password", e);
		}
		return passwordPlaintext;
	}

	/**
	 * If encryption fails, passwordK keeps its previous value and an IllegalStateException tells
	 * the caller, so the asset is not saved without its new password.
	 */
	public AssetWrapper encryptPassword(String passwordPlaintext) {
		try {
			// Only passwordK is written, with the user's key, so belongsToUser is true afterwards
			// and the shared password field is left as it was.
			asset.setPasswordK(SimpleCryptoUtils.encryptData(passwordPlaintext,
					accountState.getKeyMaterial().getContentEncryptionKeyAsHexString()));
		} catch (CryptoException e) {
			LOGGER.error("Unable to encrypt asset password", e);
			throw new IllegalStateException("Unable to encrypt asset password", e);
		}
		// Returning this lets a caller write wrap(asset, state).encryptPassword(p).yield().
		return this;
	}

	public String getDecryptedMemo() {
		String memoPlaintext = null;
		try {
			// With no memoK the method returns null without touching the key material.
			if (hasMemo()) {
				memoPlaintext = SimpleCryptoUtils.decryptData(asset.getMemoK(),
						accountState.getKeyMaterial().getContentEncryptionKeyAsHexString());
			}
		} catch (InvalidCipherTextException e) {
			LOGGER.error("Unable to decrypt asset memo", e);
		}
		return memoPlaintext;
	}
}
