package com.ixvafen.api.v0.crypto.lowlevel;

import com.google.gson.JsonObject;
import com.ixvafen.api.v0.crypto.CommonCryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESFastEngine;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.modes.CCMBlockCipher;
import org.spongycastle.crypto.modes.SICBlockCipher;
import org.spongycastle.crypto.params.AEADParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.util.Arrays;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

/**
 * Utility functions to help with the JavaScript encryption library "SJCL".
 */
public class SJCLCryptoUtils {

	private final static byte[] CURRENT_SJCL_CIPHER_VERSION_NUMBER = { 0x00, 0x04 };
	private static final String SUPPORTED_CIPHER_BLOCK_MODE_OF_OPERATION = "ccm";

	private static final int DEFAULT_AES_CCM_IV_SIZE_IN_BYTES = 16;
	private static final int DEFAULT_AES_CCM_IV_SIZE_IN_BITS = DEFAULT_AES_CCM_IV_SIZE_IN_BYTES * 8;
	private static final int DEFAULT_KEY_SIZE_IN_BYTES = 32;
	private static final int DEFAULT_KEY_SIZE_IN_BITS = DEFAULT_KEY_SIZE_IN_BYTES * 8;
	private static final int DEFAULT_KEY_DERIVATION_ITERATION_COUNT = 1000;
	private static final int DEFAULT_AES_CTR_IV_SIZE_IN_BYTES = 8;
	private static final int DEFAULT_AES_CTR_IV_SIZE_IN_BITS = DEFAULT_AES_CTR_IV_SIZE_IN_BYTES * 8;
	private static final int DEFAULT_TAG_SIZE_IN_BYTES = 8;
	private static final int DEFAULT_TAG_SIZE_IN_BITS = DEFAULT_TAG_SIZE_IN_BYTES * 8;
	private static final int BITS_PER_BYTES = 8;

	private static final String JSON_IV_KEY = "iv";
	private static final String JSON_CIPHERTEXT_KEY = "ct";
	private static final String JSON_ASSOCIATED_DATA_KEY = "adata";
	private static final String JSON_MODE_KEY = "mode";
	private static final String JSON_TAG_SIZE_KEY = "ts";
	private static final String JSON_KEY_SIZE_KEY = "ks";
	private static final String JSON_KEY_DERIVATION_SALT_KEY = "salt";
	private static final String JSON_KEY_DERIVATION_ITERATION_COUNT_KEY = "iter";

	/**
	 * A method to derive an encryption key from a password using PBKDF2 (using HMAC-SHA-256 as a pseudo random function)
	 *
	 * @param password the password used as the basis of the encryption key
	 * @param salt the salt used for the key generation
	 * @param iterationCount the number of PBKDF2 iterations
	 * @param key_size_in_bits the size of the desired key in bits
	 * @return the key
	 */
	public static byte[] deriveContentEncryptionKeyFromPassword(final String password, final byte[] salt, final int iterationCount,
			final int key_size_in_bits) {
		final PKCS5S2ParametersGenerator pbkdf2ParametersGenerator = new PKCS5S2ParametersGenerator(new SHA256Digest());
		pbkdf2ParametersGenerator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password.toCharArray()), salt, iterationCount);

		final KeyParameter derivedKey = (KeyParameter) pbkdf2ParametersGenerator.generateDerivedParameters(key_size_in_bits);
		return derivedKey.getKey();
	}

	static byte[] computeNonce(final byte[] iv, final byte[] ciphertextWithTag) {
		// Derive nonce: L is the size of the CCM length field, the nonce takes the remaining 15 - L bytes
		final int q_len = 15 - iv.length;

		int i = 0;
		final int size_check = ciphertextWithTag.length - DEFAULT_TAG_SIZE_IN_BYTES;
		for (i = 2; i < 4 && (size_check >>> (i * BITS_PER_BYTES)) != 0; i++) {
		}

		int L = i;
		if (L < q_len)
			L = q_len;

		final byte[] computed_nonce = Arrays.copyOf(iv, 15 - L);

		return computed_nonce;
	}

	/**
	 * A method to encrypt a string (with an optional associated datum) using a key derived from a given password; the encrypted blob is a base64
	 * encoded string with the encryption parameters embedded in it
	 *
	 * @param plaintext the plaintext to be encrypted
	 * @param associatedData the unencrypted but authenticated associated data string
	 * @param derivedKey the key used to encrypt the data (the key size is assumed to be 256 bits)
	 * @return the encrypted base64 encoded string
	 */
	public static String encryptToPackedStringUsingDerivedKey(final String plaintext, final String associatedData, final byte[] derivedKey)
			throws CryptoException {
		if (plaintext == null || derivedKey == null) {
			throw new IllegalArgumentException();
		}

		final byte[] iv = CommonCryptoUtils.generateRandomBytes(DEFAULT_AES_CCM_IV_SIZE_IN_BYTES);
		return encryptToPackedStringUsingDerivedKey(plaintext, associatedData, derivedKey, iv);
	}

	@SuppressWarnings("boxing")
	static String encryptToPackedStringUsingDerivedKey(final String plaintext, final String associatedData, final byte[] derivedKey,
			final byte[] iv)
			throws CryptoException {
		// Only the first 256 bits of the key are used
		final byte[] key = derivedKey.length > DEFAULT_KEY_SIZE_IN_BYTES ? Arrays.copyOfRange(derivedKey, 0, DEFAULT_KEY_SIZE_IN_BYTES) : derivedKey;
		final JsonObject encryptedJSONObject = encryptToJSONObjectUsingDerivedKey(plaintext, associatedData, null, key, iv);
		try {
			// Concatenates all the data together in Bits: version + iv + CT (adata doesn't need to be stored as it doesn't change the
			// encrypted payload length)
			final ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			bStream.write(CURRENT_SJCL_CIPHER_VERSION_NUMBER); // 16 bits of version number
			// drop the salt since we've already got the key (no need for key derivation)
			bStream.write(iv); // 128 bits for ccm mode
			bStream.write(Base64.decode(encryptedJSONObject.get(JSON_CIPHERTEXT_KEY).getAsString())); // ciphertext has ciphertext length + 8 bytes
																										// (64 bits) of tag
			return Base64.toBase64String(bStream.toByteArray());
		} catch (final IOException e) {
			throw new CryptoException("Unable to write to encrypted data buffer", e);
		}
	}

	/**
	 * A method to encrypt a string (with an optional associated datum) using a key derived from a given password; the encrypted blob is a base64
	 * encoded string with the encryption parameters embedded in it
	 *
	 * @param plaintext the plaintext to be encrypted
	 * @param associatedData the unencrypted but authenticated associated data string
	 * @param derivedKey the key used to encrypt the data (the key size is assumed to be 256 bits)
	 * @return the encrypted base64 encoded JSON object
	 */
	public static JsonObject encryptToJSONObjectUsingDerivedKey(final String plaintext, final String associatedData, final byte[] derivedKey)
			throws InvalidCipherTextException {
		if (plaintext == null || derivedKey == null) {
			throw new IllegalArgumentException();
		}

		final byte[] iv = CommonCryptoUtils.generateRandomBytes(DEFAULT_AES_CCM_IV_SIZE_IN_BYTES);
		return encryptToJSONObjectUsingDerivedKey(plaintext, associatedData, null, derivedKey, iv);
	}

	/**
	 * Provides AES-CCM encryption and produces a result Json object compatible with SJCL's JSON response format.
	 *
	 * @param plaintext the plaintext string to be encrypted
	 * @param associatedData the unencrypted but authenticated associated data string
	 * @param salt the optional salt used to derive the key (for Base64 encoding) - If not null, will be added to the resulting Json Object
	 * @param derivedKey the key used (AES-CCM) to encrypt the plaintext
	 * @param iv the initialization vector to use
	 * @return A Json object containing the encryption parameters and the ciphertext, Base64 encoded
	 */
	@SuppressWarnings("boxing")
	public static JsonObject encryptToJSONObjectUsingDerivedKey(final String plaintext, final String associatedData, final byte[] salt,
			final byte[] derivedKey, final byte[] iv)
			throws InvalidCipherTextException {
		final byte[] bytesToEncrypt = CommonCryptoUtils.getBytesFromString(plaintext);

		final byte[] adatabytes = associatedData != null ? CommonCryptoUtils.getBytesFromString(associatedData) : null;
		// The nonce depends on the length of the resulting ciphertext, tag included
		final byte[] computed_nonce = computeNonce(iv, new byte[bytesToEncrypt.length + DEFAULT_TAG_SIZE_IN_BYTES]);

		final int tagSizeInBits = DEFAULT_TAG_SIZE_IN_BITS;
		final KeyParameter key = new KeyParameter(derivedKey);
		final AEADParameters parameters = new AEADParameters(key, tagSizeInBits, computed_nonce, adatabytes);
		final CCMBlockCipher ccmBlockCipher = new CCMBlockCipher(new AESFastEngine());
		ccmBlockCipher.init(true, parameters);
		final byte[] encryptionResultWithTag = new byte[ccmBlockCipher.getOutputSize(bytesToEncrypt.length)];
		ccmBlockCipher.processBytes(bytesToEncrypt, 0, bytesToEncrypt.length, encryptionResultWithTag, 0);
		ccmBlockCipher.doFinal(encryptionResultWithTag, 0);

		// We can encode everything with base64...
		final JsonObject jsonCipherObject = new JsonObject();
		jsonCipherObject.addProperty(JSON_CIPHERTEXT_KEY, Base64.toBase64String(encryptionResultWithTag));
		jsonCipherObject.addProperty(JSON_IV_KEY, Base64.toBase64String(iv));

		// Additional metadata
		jsonCipherObject.addProperty(JSON_TAG_SIZE_KEY, tagSizeInBits);
		jsonCipherObject.addProperty(JSON_KEY_SIZE_KEY, DEFAULT_KEY_SIZE_IN_BITS);
		jsonCipherObject.addProperty(JSON_MODE_KEY, SUPPORTED_CIPHER_BLOCK_MODE_OF_OPERATION);

		if (associatedData != null) {
			throw new UnsupportedOperationException("Associated data not supported at this point");
		}
		if (salt != null) {
			jsonCipherObject.addProperty(JSON_KEY_DERIVATION_SALT_KEY, Base64.toBase64String(salt));
			jsonCipherObject.addProperty(JSON_KEY_DERIVATION_ITERATION_COUNT_KEY, DEFAULT_KEY_DERIVATION_ITERATION_COUNT);
		}
		return jsonCipherObject;
	}

	// Reads the scheme version byte of a packed ciphertext
	private static int packedStringEncryptionScheme(final String packedCiphertext) {
		if (packedCiphertext == null) {
			throw new IllegalArgumentException();
		}

		return Base64.decode(packedCiphertext)[1];
	}

	/**
	 * Try to decrypt a given string with the given password or key
	 * 
	 * @param packedCipherPlaintext the base64 packed ciphertext
	 * @param derivedKeyOrPassword the password (legacy schemes) or the hex encoded key (current scheme)
	 * @return the plaintext
	 * @throws InvalidCipherTextException
	 */
	public static String decryptFromPackedStringUsingDerivedKeyOrPassword(final String packedCipherPlaintext, final String derivedKeyOrPassword)
			throws InvalidCipherTextException {
		final int encryption_scheme = packedStringEncryptionScheme(packedCipherPlaintext);
		if (encryption_scheme >= 0 && encryption_scheme < 4) {
			// Legacy schemes: the key is derived from the passphrase
			final byte[] derivedKey = venessCompatibleKeyDerivationFunction(derivedKeyOrPassword);
			return decryptFromPackedStringUsingDerivedKey(packedCipherPlaintext, derivedKey);
		} else if (encryption_scheme == 4) {
			final byte[] derivedKey = Hex.decode(derivedKeyOrPassword);
			return decryptFromPackedStringUsingDerivedKey(packedCipherPlaintext, derivedKey);
		} else {
			throw new UnsupportedOperationException("Unsupported cipher version");
		}
	}

	/**
	 * A method to decrypt a blob created by {@link SJCLCryptoUtils#encryptToPackedStringUsingDerivedKey(String, String, byte[])}.
	 *
	 * @param packedCipherPlaintext a base64 string obtained, minus some scheme bits spacing and key derivation related mostly, from
	 *            encryptToPackedStringUsingDerivedKey
	 * @param derivedKey the derived key that will be used for decryption
	 * @return the plaintext
	 */
	public static String decryptFromPackedStringUsingDerivedKey(final String packedCipherPlaintext, final byte[] derivedKey)
			throws InvalidCipherTextException {
		if (packedCipherPlaintext == null || derivedKey == null) {
			throw new IllegalArgumentException();
		}

		// Pipeline to decrypt the base64 cipherText
		byte[] cipherBytes = Base64.decode(packedCipherPlaintext);
		// Get version
		final byte version = cipherBytes[1];
		final String utf8decodedMessage;
		if (version >= 0 && version < 4) { // Be compatible with Veness's scheme
			byte[] iv = Arrays.concatenate(Arrays.copyOfRange(cipherBytes, 0, 8), new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
			byte[] ciphertextWithTag = Arrays.copyOfRange(cipherBytes, 8, cipherBytes.length);

			// This mode is not part of sjcl, so we KNOW the ciphertext was created without associated data
			utf8decodedMessage = decryptUsingAES_CTR(ciphertextWithTag, derivedKey, iv);

		} else if (version == 4) { // Then we're now in "SJCL oriented" mode
			// Only the first 256 bits (32 bytes) of the key are used
			final byte[] key;
			if (derivedKey.length > DEFAULT_KEY_SIZE_IN_BYTES) {
				key = Arrays.copyOfRange(derivedKey, 0, DEFAULT_KEY_SIZE_IN_BYTES);
			} else {
				key = derivedKey;
			}

			byte[] iv = Arrays.copyOfRange(cipherBytes, 2, 18);
			byte[] ciphertextWithTag = Arrays.copyOfRange(cipherBytes, 18, cipherBytes.length);
			// The packed format carries no adata
			utf8decodedMessage = decryptUsingAES_CCM(ciphertextWithTag, new byte[0], key, iv, DEFAULT_TAG_SIZE_IN_BITS);
		} else {
			throw new UnsupportedOperationException("Unsupported cipher version");
		}
		return utf8decodedMessage;
	}

	/**
	 * Decrypts a message using AES in CCM mode (authenticated mode) and returns the deciphered text after validation of the mac.
	 * 
	 * @param json The json to decrypt
	 * @param derivedKey The key to use for decryption
	 * @return Returns the deciphered text
	 * @throws InvalidCipherTextException In case of error while decrypting the message
	 */
	public static String decryptFromJSONObjectUsingDerivedKey(final JsonObject json, final byte[] derivedKey)
			throws InvalidCipherTextException {
		if (json == null || derivedKey == null) {
			throw new IllegalArgumentException();
		}

		// Only support SJCL compatible AES CCM (un)authenticated encryption
		if (!json.get(JSON_MODE_KEY).getAsString().equals(SUPPORTED_CIPHER_BLOCK_MODE_OF_OPERATION)) {
			throw new UnsupportedOperationException("Can only decrypt CCM mode encrypted data - Legacy \"Veness\" mode not supported");
		}

		final byte[] iv = Base64.decode(json.get(JSON_IV_KEY).getAsString());
		final byte[] content = Base64.decode(json.get(JSON_CIPHERTEXT_KEY).getAsString());
		if (json.get(JSON_ASSOCIATED_DATA_KEY) != null) {
			throw new UnsupportedOperationException("Associated data not supported at this point");
		}

		return decryptUsingAES_CCM(content, null, derivedKey, iv,
				(json.get(JSON_TAG_SIZE_KEY) != null ? json.get(JSON_TAG_SIZE_KEY).getAsInt() : DEFAULT_TAG_SIZE_IN_BITS));
	}

	static String decryptUsingAES_CCM(final byte[] ciphertextWithTrailingTag, final byte[] associatedData, final byte[] derivedKey,
			final byte[] iv, final int tagSizeInBits)
			throws InvalidCipherTextException {
		byte[] computed_nonce = computeNonce(iv, ciphertextWithTrailingTag);
		final KeyParameter key = new KeyParameter(derivedKey);
		final AEADParameters parameters = new AEADParameters(key, tagSizeInBits, computed_nonce, associatedData);
		final CCMBlockCipher ccmBlockCipher = new CCMBlockCipher(new AESFastEngine());
		ccmBlockCipher.init(false, parameters);
		final byte[] decryptionResultWithTag = new byte[ccmBlockCipher.getOutputSize(ciphertextWithTrailingTag.length)];
		ccmBlockCipher.processBytes(ciphertextWithTrailingTag, 0, ciphertextWithTrailingTag.length, decryptionResultWithTag, 0);
		ccmBlockCipher.doFinal(decryptionResultWithTag, 0);

		final String utf8decodedMessage = CommonCryptoUtils.getStringFromBytes(decryptionResultWithTag);
		return utf8decodedMessage;
	}

	// Legacy key derivation: the zero-padded password encrypted with itself, doubled to 32 bytes
	static byte[] venessCompatibleKeyDerivationFunction(final String password) {
		final byte[] passwordBytes = Arrays.copyOfRange(Arrays.concatenate(CommonCryptoUtils.getBytesFromString(password), new byte[32]), 0, 32);

		final BlockCipher aes = new AESFastEngine();
		aes.init(true, new KeyParameter(passwordBytes));

		final byte[] encryptedPasswordBytes = new byte[aes.getBlockSize()];
		aes.processBlock(passwordBytes, 0, encryptedPasswordBytes, 0);

		final byte[] keyFromPassword = Arrays.concatenate(encryptedPasswordBytes, encryptedPasswordBytes);
		return keyFromPassword;
	}

	static String decryptUsingAES_CTR(final byte[] ciphertextWithTrailingTag, final byte[] derivedKey, final byte[] iv) {
		final KeyParameter aesKey = new KeyParameter(derivedKey);
		final ParametersWithIV aesParamsWithIV = new ParametersWithIV(aesKey, iv);
		final SICBlockCipher aes = new SICBlockCipher(new AESFastEngine());
		aes.init(false, aesParamsWithIV);

		final int cipherSize = ciphertextWithTrailingTag.length;
		final int blockSize = aes.getBlockSize();

		final byte[] resultWithTag = new byte[cipherSize];
		final byte[] input = new byte[blockSize], output = new byte[blockSize];

		for (int i = 0; i < cipherSize; i = i + blockSize) {
			final int left = cipherSize - i;
			if (left >= blockSize) {
				aes.processBlock(ciphertextWithTrailingTag, i, resultWithTag, i);
			} else {
				// Last partial block: pad it to a full block, then keep only the bytes needed
				System.arraycopy(ciphertextWithTrailingTag, i, input, 0, left);
				aes.processBlock(input, 0, output, 0);
				System.arraycopy(output, 0, resultWithTag, i, left);
			}
		}

		final String utf8decodedMessage = CommonCryptoUtils.getStringFromBytes(resultWithTag);
		return utf8decodedMessage;
	}
}
