package com.ixvafen.api.v0.crypto;

import com.google.gson.JsonObject;
import com.ixvafen.api.v0.crypto.lowlevel.SJCLCryptoUtils;
import com.ixvafen.api.v0.crypto.schemes.AuthenticationTokenScheme;
import com.ixvafen.api.v0.crypto.schemes.KEKDerivationScheme;
import com.ixvafen.api.v0.utils.json.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.encodings.PKCS1Encoding;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.generators.RSAKeyPairGenerator;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.params.RSAKeyGenerationParameters;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.util.Arrays;
import org.spongycastle.util.encoders.Hex;

public class SimpleCryptoUtils {

    private static final int LOCAL_STORAGE_KEY_SIZE_IN_BYTES = 32;

    private static final int LOCAL_STORAGE_CEK_DERIVATION_ITERATION_COUNT = 10000;

    private static final int LOCAL_STORAGE_KEK_DERIVATION_ITERATION_COUNT = 1000;

    private static final String DEFAULT_RSA_PUBLIC_EXPONENT = "3";

    private static final int DEFAULT_RSA_KEY_SIZE_IN_BITS = 2048;

    protected static final AuthenticationTokenScheme
            AUTH_TOKEN_SCHEME_LATEST_VERSION = AuthenticationTokenScheme.AUTH_TOKEN_SCHEME_VERSION_1;

    protected static final KEKDerivationScheme
            KEK_DERIVATION_SCHEME_LATEST_VERSION = KEKDerivationScheme.KEK_DERIVATION_SCHEME_VERSION_1;

    /**
     * Generate a fresh random content encryption key (CEK).
     * <p/>
     * Generates a new random byte array from SecureRandom.
     *
     * @return the newly generated key
     */
    public static byte[] generateFreshContentEncryptionKey() {
        return CommonCryptoUtils.generateRandomBytes(
                KEK_DERIVATION_SCHEME_LATEST_VERSION.getContentEncryptionKeyLengthInBytes());
    }

    /**
     * Generates a random KEK derivation salt.
     *
     * @return the newly generated kek derivation salt.
     */
    public static byte[] generateFreshKEKDerivationSalt() {
        return CommonCryptoUtils.generateRandomBytes(
                KEK_DERIVATION_SCHEME_LATEST_VERSION.getKekDerivationSaltLengthInBytes());
    }

    public static AsymmetricCipherKeyPair generateFreshRSAKeyPair() {
        // Set up the RSA key pair generator
        RSAKeyPairGenerator keyPairGenerator = new RSAKeyPairGenerator();
        RSAKeyGenerationParameters generationParameters;
        generationParameters = new RSAKeyGenerationParameters(new BigInteger(DEFAULT_RSA_PUBLIC_EXPONENT, 10),
                CommonCryptoUtils.DEFAULT_SECURE_RANDOM, DEFAULT_RSA_KEY_SIZE_IN_BITS, 80);
        keyPairGenerator.init(generationParameters);

        // Generate the new key pair
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Function to derive a base16 authentication token using the latest auth token scheme.
     **/
    public static String deriveAuthenticationToken(String masterKeySalt, String password) {
        return deriveAuthenticationToken(masterKeySalt, password, AUTH_TOKEN_SCHEME_LATEST_VERSION);
    }

    /**
     * @param masterKeySalt the value whose hex encoded SHA-1 digest is used as the salt.
     * @param password the user's password.
     * @param authTokenScheme the auth token scheme to use.
     */
    public static String deriveAuthenticationToken(String masterKeySalt, String password,
            AuthenticationTokenScheme authTokenScheme) {
        String authenticationToken;

        switch (authTokenScheme) {
            // sha-1 authentication token derivation scheme.
            case AUTH_TOKEN_SCHEME_VERSION_0:
                authenticationToken = Hex.toHexString(CommonCryptoUtils.getSHA1DigestFromString(password));
                break;

            // salted pbkdf2 scheme.
            case AUTH_TOKEN_SCHEME_VERSION_1:
                Digest digest = new SHA256Digest();
                int iterations = AuthenticationTokenScheme.AUTH_TOKEN_SCHEME_VERSION_1.getIterationCount();
                int authTokenLength = AuthenticationTokenScheme.AUTH_TOKEN_SCHEME_VERSION_1.getAuthTokenLengthInBytes();

                byte[] derivedAuthToken = CommonCryptoUtils.deriveKeyUsingPBKDF2(digest,
                        CommonCryptoUtils.getBytesFromString(password),
                        CommonCryptoUtils.getBytesFromString(Hex.toHexString(CommonCryptoUtils.getSHA1DigestFromString(masterKeySalt))),
                        iterations,
                        authTokenLength);
                authenticationToken = Hex.toHexString(derivedAuthToken);
                break;

            default:
                throw new UnsupportedOperationException("Unknown auth token scheme");
        }

        return authenticationToken;
    }

    /**
     * Derive a KEK from a user's password and a known master_key_salt (using the most recent KEK derivation scheme.)
     *
     * @param derivationSalt a hex encoded KEK derivation salt.
     */
    public static byte[] deriveKeyEncryptionKey(String password, String derivationSalt) {
        return deriveKeyEncryptionKey(password, derivationSalt, KEK_DERIVATION_SCHEME_LATEST_VERSION);
    }

    /**
     * Derive a KEK from a user's password and a known master_key_salt (using a specified KEK derivation scheme.)
     *
     * @param derivationSalt a hex encoded KEK derivation salt.
     */
    public static byte[] deriveKeyEncryptionKey(String password, String derivationSalt, KEKDerivationScheme derivationScheme) {
        return deriveKeyEncryptionKey(password, derivationScheme.getSchemeName(), derivationSalt,
                derivationScheme.getClientSideDerivationIterationCount(),
                derivationScheme.getServerSideDerivationIterationCount());
    }

    /**
     * Derive a KEK from a user's password and a known master_key_salt (using a specified KEK derivation scheme.)
     *
     * @param password      the user's password/passphrase.
     * @param derivationSalt      the salt used for pbkdf2 iterations.
     * @param clientSideDerivationIterationCount - the client-side iteration count.
     * @param serverSideDerivationIterationCount - the server-side iteration count.
     * @return the generated key bytes.
     */
    public static byte[] deriveKeyEncryptionKey(String password, String kekDerivationSchemeName,
                                                String derivationSalt, int clientSideDerivationIterationCount,
                                                int serverSideDerivationIterationCount) {

        if (!kekDerivationSchemeName.equalsIgnoreCase(KEK_DERIVATION_SCHEME_LATEST_VERSION.getSchemeName())) {
            throw new UnsupportedOperationException("The KEK derivation scheme " + kekDerivationSchemeName
                    + " is not supported.");
        }

        byte[] passwordBytes = CommonCryptoUtils.getBytesFromString(password);
        byte[] derivationSaltBytes = CommonCryptoUtils.getBytesFromString(derivationSalt);

        // 1. always run one iteration of SHA-1
        Digest digest = new SHA1Digest();
        int keyLengthInBits = 512;
        byte[] derivedKEK = CommonCryptoUtils.deriveKeyUsingPBKDF2(digest, passwordBytes, derivationSaltBytes,
                1, (keyLengthInBits / 8));
        derivedKEK = CommonCryptoUtils.getBytesFromString(Hex.toHexString(derivedKEK));

        // 2. if configured, run a number of iterations of SHA-256 (if it's > 0)
        if (clientSideDerivationIterationCount > 0) {
            digest = new SHA256Digest();
            derivedKEK = CommonCryptoUtils.deriveKeyUsingPBKDF2(digest, derivedKEK, derivationSaltBytes,
                    clientSideDerivationIterationCount, (keyLengthInBits / 8));
            derivedKEK = CommonCryptoUtils.getBytesFromString(Hex.toHexString(derivedKEK));
        }

        // 3. run the server-side number of iterations of SHA-256.
        digest = new SHA256Digest();
        derivedKEK = CommonCryptoUtils.deriveKeyUsingPBKDF2(digest, derivedKEK, derivationSaltBytes,
                serverSideDerivationIterationCount, (keyLengthInBits / 16));
        derivedKEK = CommonCryptoUtils.getBytesFromString(Hex.toHexString(derivedKEK));

        // 4. append the original password and run another iteration of sha-1.
        byte[] dataToDigest = Arrays.concatenate(derivedKEK, passwordBytes);
        digest = new SHA1Digest();
        derivedKEK = CommonCryptoUtils.deriveKeyUsingPBKDF2(digest, dataToDigest, derivationSaltBytes,
                1, (keyLengthInBits / 8));

        return derivedKEK;
    }

    public static byte[] deriveLocalStorageCEK(byte[] salt, String pincode) {
        Digest digest = new SHA256Digest();
        byte[] derivedCEK = CommonCryptoUtils.deriveKeyUsingPBKDF2(digest, CommonCryptoUtils.getBytesFromString(pincode),
                salt, LOCAL_STORAGE_CEK_DERIVATION_ITERATION_COUNT, LOCAL_STORAGE_KEY_SIZE_IN_BYTES);
        return derivedCEK;
    }

    public static byte[] deriveLocalStorageCEKUsingPincode(byte[] salt, String pincode) {
        return CommonCryptoUtils.deriveKeyUsingSCrypt(salt, pincode);
    }

    // Derives a device-bound key from a fixed application secret, the device id and the given salt.
    public static byte[] generateMagicalPixieDust(String deviceId, byte[] shuffle) {

        byte[] pixieDust = new byte[32];

        byte[] deviceIdBytes = CommonCryptoUtils.getBytesFromString(deviceId);

        byte[] firstRoundArray = Arrays.concatenate(pixieDust, deviceIdBytes);
        Digest digest = new SHA256Digest();

        byte[] derivedPixieDust = CommonCryptoUtils.deriveKeyUsingPBKDF2(digest, firstRoundArray,
                shuffle, LOCAL_STORAGE_KEK_DERIVATION_ITERATION_COUNT, LOCAL_STORAGE_KEY_SIZE_IN_BYTES);

        return derivedPixieDust;
    }

    /**
     * Encrypt data using a base 16 encoded derived key.
     *
     * @param data
     * @param derivedKeyBase16
     * @throws org.spongycastle.crypto.CryptoException
     */
    public static String encryptData(String data, String derivedKeyBase16) throws CryptoException {
        return encryptData(data, null, Hex.decode(derivedKeyBase16));
    }

    /**
     * Encrypt data using the given key derivation data.
     *
     * @param data
     * @param passphrase
     * @param derivedKey
     * @throws org.spongycastle.crypto.CryptoException
     */
    public static String encryptData(String data, String passphrase, byte[] derivedKey) throws CryptoException {
        return SJCLCryptoUtils.encryptToPackedStringUsingDerivedKey(data, passphrase, derivedKey);
    }

    public static String decryptData(String data, byte[] derivedKey) throws InvalidCipherTextException {
        return SJCLCryptoUtils.decryptFromPackedStringUsingDerivedKey(data, derivedKey);
    }

    /**
     * Decrypt the data with a derived key or a passphrase.
     *
     * @param data packedEncryptedData
     */
    public static String decryptData(String data, String passphrase) throws InvalidCipherTextException {
        return SJCLCryptoUtils.decryptFromPackedStringUsingDerivedKeyOrPassword(data, passphrase);
    }

    public static String encryptSharedSecret(String sharedSecret, String publicKeyJsonStr)
            throws CryptoException {
        JsonObject global = JsonUtils.createJsonParser().parse(publicKeyJsonStr).getAsJsonObject();
        RSAKeyParameters rsaKeyParameters;
        BigInteger mod = new BigInteger(global.get("n").getAsString(), 16);
        BigInteger exponent = new BigInteger(global.get("e").getAsString(), 16);
        rsaKeyParameters = new RSAKeyParameters(false, mod, exponent);

        return Hex.toHexString(encryptSharedSecret(CommonCryptoUtils.getBytesFromString(sharedSecret), rsaKeyParameters));
    }

    public static byte[] encryptSharedSecret(byte[] data, AsymmetricKeyParameter key) throws CryptoException {
        AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSAEngine());
        cipher.init(true, key);

        int inputBlockSize = cipher.getInputBlockSize();
        int offset = 0;

        // Process the data block by block and write to the output stream
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while (offset < data.length) {
            byte[] chipherText = cipher.processBlock(data, offset,
                    Math.min(inputBlockSize, data.length - offset));
            try {
                byteArrayOutputStream.write(chipherText);
            } catch (IOException e) {
                throw new CryptoException("Unable to encrypt shared secret", e);
            }
            offset += inputBlockSize;
        }

        return byteArrayOutputStream.toByteArray();
    }

    public static String decryptSharedSecret(String cipherText, AsymmetricCipherKeyPair keyPair)
            throws CryptoException {
        return CommonCryptoUtils.getStringFromBytes(decryptSharedSecret(Hex.decode(cipherText), keyPair));
    }

    public static byte[] decryptSharedSecret(byte[] cipherText, AsymmetricCipherKeyPair keyPair)
            throws CryptoException {
        // Set up the decryption engine
        AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSAEngine());
        cipher.init(false, keyPair.getPrivate());

        // Recover the message
        int offset = 0, inputBlockSize = cipher.getInputBlockSize();


        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while (offset < cipherText.length) {
            byte[] chipherText = cipher.processBlock(cipherText, offset,
                    Math.min(inputBlockSize, cipherText.length - offset));
            try {
                byteArrayOutputStream.write(chipherText);
            } catch (IOException e) {
                throw new CryptoException("Unable to decrypt shared secret", e);
            }
            offset += inputBlockSize;
        }

        return byteArrayOutputStream.toByteArray();
    }

}
