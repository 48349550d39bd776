package com.ixvafen.api.v0.network;

import com.squareup.okhttp.OkHttpClient;

import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.client.OkClient;

/**
 * Retrofit client whose OkHttp instance has fixed connect and read timeouts and, when a key is
 * given, a socket factory that accepts only the pinned server key.
 */
public class KeyPinningAwareOkClient extends OkClient {

	private static final int CONNECT_TIMEOUT_MILLIS = 15 * 1000; // 15s
	private static final int READ_TIMEOUT_MILLIS = 20 * 1000; // 20s

	private static final Logger LOGGER = LoggerFactory.getLogger(KeyPinningAwareOkClient.class);

	private static synchronized SSLSocketFactory getKeyPinningAwareSSLSocketFactory(byte[] pinnedPublicKey) {
		try {
			// Create an ssl socket factory with our key pinning trust manager
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { new KeyPinningTrustManager(pinnedPublicKey) }, null);

			return sslContext.getSocketFactory();
		} catch (GeneralSecurityException e) {
			// AssertionError is unchecked, so the constructors need no throws clause; it is raised
			// only when the TLS context cannot be created or initialised.
			throw new AssertionError(); // The system has no TLS. Just give up.
		}
	}

	private static OkHttpClient createKeyPinningAwareOkHttp(byte[] pinnedPublicKey) {
		OkHttpClient client = new OkHttpClient();
		// configure the connect and read timeouts
		client.setConnectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		client.setReadTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

		// With a null key the OkHttp default socket factory stays in place, so no pinning is
		// applied.
		if (pinnedPublicKey != null) {
			LOGGER.info("Public Key Pinning support enabled.");
			client.setSslSocketFactory(getKeyPinningAwareSSLSocketFactory(pinnedPublicKey));
		}

		return client;
	}

	/**
	 * private constructor: use {@link #KeyPinningAwareOkClient(byte[])}
	 */
	@SuppressWarnings("unused")
	private KeyPinningAwareOkClient() {
	}

	/**
	 * @param pinnedPublicKey the key representing the only valid server certification (public key) 
	 */
	public KeyPinningAwareOkClient(byte[] pinnedPublicKey) {
		// The OkHttp client must be built before super runs because OkClient takes it as its
		// constructor argument.
		super(createKeyPinningAwareOkHttp(pinnedPublicKey));
	}
}
