package com.ixvafen.api.v0.network;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A server passes only if every platform trust manager accepts the chain and the leaf key equals
 * the pinned bytes.
 */
public final class KeyPinningTrustManager implements X509TrustManager {

	/** the only public key certificate (pinned) which one is exclusively allowed to communicate with */
	private final byte[] PINNED_PUBLIC_KEY;

	/**
	 * @param pinnedPublicKey the pinned public certificate key as a binary array
	 */
	public KeyPinningTrustManager(byte[] pinnedPublicKey) {
		// The array is stored as given, so later changes to the caller's array change the pin.
		PINNED_PUBLIC_KEY = pinnedPublicKey;
	}

	/** {@inheritDoc} */
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
		// client certificates are not checked
	}

	/**
	 * If present, the {@code PINNED_PUBLIC_KEY} variable will be used to ensure the target is the only valid answer (using a public key certificate).
	 */
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null) {
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
		}
		// Null or empty chains fail with an unchecked exception, not a CertificateException.
		if (chain.length <= 0) {
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
		}

		// Only RSA key exchanges are accepted, which the RSAPublicKey cast below relies on.
		if (authType == null || !authType.equalsIgnoreCase("ECDHE_RSA") && !authType.equalsIgnoreCase("DHE_RSA") && !authType.equalsIgnoreCase("DH_RSA") && !authType.equalsIgnoreCase("RSA")) {
			throw new CertificateException("checkServerTrusted: AuthType is not valid");
		}

		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			// A null KeyStore makes the factory use the platform's default trusted roots.
			tmf.init((KeyStore) null);

			TrustManager[] trustManagers = tmf.getTrustManagers();

			for (TrustManager t : trustManagers) {
				((X509TrustManager) t).checkServerTrusted(chain, authType);
			}
		} catch (Exception e) {
			// Every failure from the platform check is wrapped, so callers only ever see
			// CertificateException.
			throw new CertificateException(e);
		}

		// chain[0] is the server's own certificate; its encoded key must match the pinned bytes
		// exactly.
		RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();
		// Lets check if the public key from the server, match the one we have on our pinned public key
		if (!Arrays.equals(PINNED_PUBLIC_KEY, pubkey.getEncoded())) {
			throw new CertificateException("checkServerTrusted: failed because public key pinning does not match");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
