/*
 * Static helpers over Spongy Castle for random bytes, UTF-8 string conversion, one-shot SHA-1 and
 * SHA-256 digests, and PBKDF2 and scrypt key derivation. String input is always encoded as UTF-8,
 * so derived keys and digests don't depend on the platform's default charset. Each digest helper
 * creates a fresh digest object per call, so no digest state is carried between calls. The one
 * shared object is the SecureRandom.
 */
package com.ixvafen.api.v0.crypto;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.generators.SCrypt;
import org.spongycastle.crypto.params.KeyParameter;

public class CommonCryptoUtils {

    public static final Charset UTF_8_CHARSET = Charset.forName("UTF-8");

    /**
     * Named values for boolean mode arguments, where true means encrypt.
     */
    public static final boolean ENCRYPT_MODE = true;
    public static final boolean DECRYPT_MODE = false;

    public static final SecureRandom DEFAULT_SECURE_RANDOM = new SecureRandom();

    /**
     * A length of zero returns an empty array, and a negative length throws
     * NegativeArraySizeException.
     */
    public static byte[] generateRandomBytes(int lengthInBytes) {
        byte[] bytes = new byte[lengthInBytes];
        DEFAULT_SECURE_RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static byte[] getBytesFromString(String str) {
        return str.getBytes(UTF_8_CHARSET);
    }

    public static String getStringFromBytes(byte[] bytes) {
        return new String(bytes, UTF_8_CHARSET);
    }

    /**
     * Computes the digest of the given bytes with the given digest.
     */
    public static byte[] getDigest(byte[] bytes, Digest digest) {
        // The output is sized from the digest, for example 20 bytes for SHA-1 and 32 for SHA-256.
        // doFinal also resets the digest after writing.
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(bytes, 0, bytes.length);
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * SHA1
     */
    public static byte[] getSHA1Digest(byte[] bytes) {
        return getDigest(bytes, new SHA1Digest());
    }

    public static byte[] getSHA1DigestFromString(String input) {
        return getSHA1Digest(getBytesFromString(input));
    }

    /**
     * SHA256
     */
    public static byte[] getSHA256Digest(byte[] bytes) {
        return getDigest(bytes, new SHA256Digest());
    }

    public static byte[] getSHA256DigestFromString(String input) {
        return getSHA256Digest(getBytesFromString(input));
    }

    /**
     * Derive a key using a password with Standard Password Based Key Derivation Function 2 (PBKDF2)
     *
     * @param digest              the digest to use
     * @param passwordBytes       the password in bytes
     * @param salt                the salt
     * @param iterationCount      the iterations
     * @param keyLengthInBytes    the desired key length
     */
    public static byte[] deriveKeyUsingPBKDF2(Digest digest, byte[] passwordBytes, byte[] salt, int iterationCount,
                                              int keyLengthInBytes) {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest);
        generator.init(passwordBytes, salt, iterationCount);
        // The generator takes the key length in bits, hence the factor of 8; for example, 32 bytes
        // requests 256 bits.
        KeyParameter parameterizedKey = (KeyParameter) generator.generateDerivedParameters(keyLengthInBytes * 8);
        return parameterizedKey.getKey();
    }

    public static byte[] deriveKeyUsingSCrypt(byte[] salt, String pincode) {

        long start = System.currentTimeMillis();

        // scrypt with cost N=16384, block size r=8 and parallelism p=1 gives a 32-byte key and
        // needs about 128*N*r bytes of memory, which is 16 MiB.
        byte[] scryptedPincodeKey = SCrypt.generate(getBytesFromString(pincode), salt, 16384, 8, 1, 32);

        long end = System.currentTimeMillis();
        // Integer division by 1000 prints whole seconds, so any run under one second prints 0.
        System.out.println("Scrypt time " + (end - start)/1000);

        return scryptedPincodeKey;
    }
}
