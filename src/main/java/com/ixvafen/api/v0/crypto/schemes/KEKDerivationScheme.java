package com.ixvafen.api.v0.crypto.schemes;

/**
 * An enum holding the parameters used for different scheme versions of Key Encryption Key derivation from password.
 * 
 */
public enum KEKDerivationScheme {

	KEK_DERIVATION_SCHEME_VERSION_1("sha256", 32 /* bytes */, 32 /* bytes */, 500 /* iterations */, 9498 /* iterations */);

	/**
	 * The name of the scheme (in this case, a hash function name)
	 */
	private final String schemeName;

	/**
	 * The size of the content encryption key in bytes
	 */
	private final int contentEncryptionKeyLengthInBytes;

	/**
	 * The size of the Key Derivation Salt to use in bytes
	 */
	private final int kekDerivationSaltLengthInBytes;

	/**
	 * The number of iterations used client side on the password based to derive the KEK from the user's password
	 */
	private final int clientSideDerivationIterationCount;

	/**
	 * The number of iterations used server side on the password based to derive an hash used for authentication from the user's password and the
	 * kekDerivationSalt
	 */
	private final int serverSideDerivationIterationCount;

	private KEKDerivationScheme(final String schemeName, final int contentEncryptionKeyLengthInBytes, final int kekDerivationSaltLengthInBytes,
			final int clientSideDerivationIterationCount, final int serverSideDerivationIterationCount) {
		this.schemeName = schemeName;
		this.contentEncryptionKeyLengthInBytes = contentEncryptionKeyLengthInBytes;
		this.kekDerivationSaltLengthInBytes = kekDerivationSaltLengthInBytes;
		this.clientSideDerivationIterationCount = clientSideDerivationIterationCount;
		this.serverSideDerivationIterationCount = serverSideDerivationIterationCount;
	}

	/**
	 * @return the schemeName
	 */
	public final String getSchemeName() {
		return this.schemeName;
	}

	/**
	 * @return the content encryption key length in bytes
	 */
	public final int getContentEncryptionKeyLengthInBytes() {
		return this.contentEncryptionKeyLengthInBytes;
	}

	/**
	 * @return the Key Encryption Key derivation salt length in bytes
	 */
	public final int getKekDerivationSaltLengthInBytes() {
		return this.kekDerivationSaltLengthInBytes;
	}

	/**
	 * @return the number of iterations used client side on the password based to derive the KEK from the user's password
	 */
	public final int getClientSideDerivationIterationCount() {
		return this.clientSideDerivationIterationCount;
	}

	/**
	 * @return the number of iterations used server side on the password based to derive an hash used for authentication from the user's password and
	 *         the
	 *         kekDerivationSalt
	 */
	public final int getServerSideDerivationIterationCount() {
		return this.serverSideDerivationIterationCount;
	}
}
