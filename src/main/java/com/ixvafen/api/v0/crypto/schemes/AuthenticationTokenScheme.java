package com.ixvafen.api.v0.crypto.schemes;

/**
 * An enum holding the parameters used for different scheme versions of authentication token generation.
 * 
 */
public enum AuthenticationTokenScheme {

	AUTH_TOKEN_SCHEME_VERSION_0(20 /* bytes */, 1 /* iteration */),
	AUTH_TOKEN_SCHEME_VERSION_1(32 /* bytes */, 10000 /* iterations */);

	/**
	 * The size of the authentication token to generate (in bytes) as an array of bytes (this size is then Base 64 encoded).
	 */
	private final int authTokenLengthAsBytes;

	/**
	 * The iteration count for key derivation
	 */
	private final int iterationCount;

	private AuthenticationTokenScheme(final int authTokenLengthAsBytes, final int iterationCount) {
		this.authTokenLengthAsBytes = authTokenLengthAsBytes;
		this.iterationCount = iterationCount;
	}

	/**
	 * @return the authTokenLengthInBytes
	 */
	public final int getAuthTokenLengthInBytes() {
		return this.authTokenLengthAsBytes;
	}

	/**
	 * @return the iterationCount
	 */
	public final int getIterationCount() {
		return this.iterationCount;
	}

}
