/*
 * Builds and holds an account's key hierarchy: a key-encryption key derived from the password and
 * a salt, a content-encryption key wrapped under it, an RSA key pair whose private half is
 * JSON-packed and wrapped under the content key, and a separate local-storage key derived from its
 * own fresh salt. New accounts go through deriveKeyMaterialForNewAccount, which generates the
 * salt, content key and RSA pair and produces the wrapped forms. Existing accounts go through
 * deriveKeyMaterialForExistingAccount, which unwraps the stored forms in order: key-encryption
 * key, then content key, then private key. Both end in the package-private constructor; only the
 * pincode can change afterwards.
 */
package com.ixvafen.api.v0.models.local;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.utils.json.JsonUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.spongycastle.util.encoders.Hex;

public class KeyMaterial
{
    /**
     * JSON keys of the packed RSA format: the public key object carries only the modulus and
     * public exponent, while the private key object carries all eight CRT fields below.
     */
    public static final String RSA_MODULUS     = "n";
    public static final String RSA_PUBLIC_EXP  = "e";
    public static final String RSA_PRIVATE_EXP = "d";
    public static final String RSA_CRT_P            = "p";
    public static final String RSA_CRT_Q            = "q";
    public static final String RSA_D_MOD_P_MINUS_1  = "dmp1";
    public static final String RSA_D_MOD_Q_MINUS_1  = "dmq1";
    public static final String RSA_Q_INV_MOD_P      = "coeff";
    /**
     * Every packed BigInteger is written and read in hex; for example a public exponent of 65537
     * is stored as "10001" and parsed back by new BigInteger("10001", 16).
     */
    public static final int    RSA_BIGINT_RADIX     = 16;

    /**
     * The key-encryption and content keys are kept here unwrapped, as hex strings, beside their
     * salt and wrapped Base64 form, so holding this object means holding the plain keys.
     */
    private String keyEncryptionKeyDerivationSaltAsHexString;
    private String keyEncryptionKeyAsHexString;
    private String wrappedContentEncryptionKeyAsBase64;
    private String contentEncryptionKeyAsHexString;
    /**
     * Parsed form of the same pair that publicKeyAsString and wrappedPrivateKeyAsString encode;
     * the three are set together and never updated separately.
     */
    private AsymmetricCipherKeyPair rsaKeyPair;
    private String publicKeyAsString;
    private String wrappedPrivateKeyAsString;

    /**
     * Local-storage salt and key are independent of the key-encryption salt; the pincode is kept
     * beside them.
     */
    private byte[] localStorageKeyDerivationSalt;
    private byte[] localStorageCEK;
    private String localStoragePincode;

    /**
     * Unwraps stored key material: the key-encryption key comes from password, email, salt,
     * iteration count and salt size; the content key is decrypted from its Base64 wrapping with
     * that key's hex form; the private key is then decrypted with the content key. Each step needs
     * the previous step's output, and any InvalidCipherTextException from these decryptions
     * propagates to the caller.
     */
    public static KeyMaterial deriveKeyMaterialForExistingAccount(String masterPassword,
                                                                  String keyEncryptionKeyDerivationSaltAsHexString,
                                                                  String wrappedContentEncryptionKeyAsBase64,
                                                                  int kekDerivationIterations, int saltSizeInBytes,
                                                                  String emailAddress,
                                                                  String publicKeyAsString,
                                                                  String wrappedPrivateKeyAsString,
                                                                  String localStoragePincode)
        throws InvalidCipherTextException
    {
        byte[] keyEncryptionKey = SimpleCryptoUtils.deriveKeyEncryptionKey(masterPassword, emailAddress,
                keyEncryptionKeyDerivationSaltAsHexString, kekDerivationIterations, saltSizeInBytes);
        // The decryption call takes its key as a hex string, hence this conversion; the same hex
        // string is also kept in the result.
        String keyEncryptionKeyAsHexString = Hex.toHexString(keyEncryptionKey);

        String contentEncryptionKeyAsHexString = SimpleCryptoUtils.decryptData(wrappedContentEncryptionKeyAsBase64, keyEncryptionKeyAsHexString);
        AsymmetricCipherKeyPair rsaKeyPair = getRSAKeyPairFromPackedStrings(publicKeyAsString, wrappedPrivateKeyAsString, contentEncryptionKeyAsHexString);

        // A new random salt on each call, so the local-storage key differs per derivation even for
        // the same master password.
        byte[] localStorageKeyDerivationSalt = SimpleCryptoUtils.generateFreshKEKDerivationSalt();
        byte[] localStorageCEK = SimpleCryptoUtils.deriveLocalStorageCEK(localStorageKeyDerivationSalt, masterPassword);

        return new KeyMaterial(keyEncryptionKeyDerivationSaltAsHexString, keyEncryptionKeyAsHexString,
                wrappedContentEncryptionKeyAsBase64, contentEncryptionKeyAsHexString,
                rsaKeyPair,
                publicKeyAsString, wrappedPrivateKeyAsString,
                localStorageKeyDerivationSalt, localStorageCEK,
                localStoragePincode);
    }

    /**
     * Rebuilds the RSA pair: the public key is parsed from plain JSON, while the private key is
     * first decrypted with the content key's hex string and then parsed. One parser is shared by
     * both steps.
     */
    public static AsymmetricCipherKeyPair getRSAKeyPairFromPackedStrings(String publicKeyAsString, String wrappedPrivateKeyAsString,
                                                                  String contentEncryptionKeyAsHexString)
        throws InvalidCipherTextException
    {
        JsonParser parser = JsonUtils.createJsonParser();

        AsymmetricKeyParameter publicKey = getPublicKeyFromPackedString(publicKeyAsString, parser);
        AsymmetricKeyParameter privateKey = getPrivateKeyFromPackedString(wrappedPrivateKeyAsString, contentEncryptionKeyAsHexString, parser);

        return new AsymmetricCipherKeyPair(publicKey, privateKey);
    }

    /**
     * Decrypts the wrapped private key to a JSON object whose eight hex fields feed
     * RSAPrivateCrtKeyParameters in its constructor order: modulus, public exponent, private
     * exponent, p, q, d mod (p-1), d mod (q-1), q inverse mod p. A missing field makes get return
     * null so getAsString throws NullPointerException; a non-hex value throws
     * NumberFormatException.
     */
    private static AsymmetricKeyParameter getPrivateKeyFromPackedString(String wrappedPrivateKeyAsString, String contentEncryptionKeyAsHexString,
																		JsonParser parser)
        throws InvalidCipherTextException
    {
        String unwrappedPrivateKey = SimpleCryptoUtils.decryptData(wrappedPrivateKeyAsString, contentEncryptionKeyAsHexString);
        JsonObject jsonWrappedPrivateKey = parser.parse(unwrappedPrivateKey).getAsJsonObject();

        return new RSAPrivateCrtKeyParameters(
                new BigInteger(jsonWrappedPrivateKey.get(RSA_MODULUS).getAsString(),     RSA_BIGINT_RADIX),
                new BigInteger(jsonWrappedPrivateKey.get(RSA_PUBLIC_EXP).getAsString(),  RSA_BIGINT_RADIX),
                new BigInteger(jsonWrappedPrivateKey.get(RSA_PRIVATE_EXP).getAsString(), RSA_BIGINT_RADIX),
                new BigInteger(jsonWrappedPrivateKey.get(RSA_CRT_P).getAsString(),           RSA_BIGINT_RADIX),
                new BigInteger(jsonWrappedPrivateKey.get(RSA_CRT_Q).getAsString(),           RSA_BIGINT_RADIX),
                new BigInteger(jsonWrappedPrivateKey.get(RSA_D_MOD_P_MINUS_1).getAsString(), RSA_BIGINT_RADIX),
                new BigInteger(jsonWrappedPrivateKey.get(RSA_D_MOD_Q_MINUS_1).getAsString(), RSA_BIGINT_RADIX),
                new BigInteger(jsonWrappedPrivateKey.get(RSA_Q_INV_MOD_P).getAsString(),     RSA_BIGINT_RADIX)
        );
    }

    /**
     * Parses a JSON object holding hex n and e into a public RSA key, the false flag marking it as
     * not private; any other keys in the object are ignored.
     */
    private static AsymmetricKeyParameter getPublicKeyFromPackedString(String publicKeyAsString, JsonParser parser)
    {
        JsonObject jsonPublicKey = parser.parse(publicKeyAsString).getAsJsonObject();
        return new RSAKeyParameters(false,
                new BigInteger(jsonPublicKey.get(RSA_MODULUS).getAsString(), RSA_BIGINT_RADIX),
                new BigInteger(jsonPublicKey.get(RSA_PUBLIC_EXP).getAsString(), RSA_BIGINT_RADIX));
    }

    /**
     * Generates a fresh salt, content key and RSA pair, then delegates so all wrapping and packing
     * happens in one method.
     */
    public static KeyMaterial deriveKeyMaterialForNewAccount(String password)
        throws CryptoException
    {
        byte[] keyEncryptionKeyDerivationSalt = SimpleCryptoUtils.generateFreshKEKDerivationSalt();
        byte[] contentEncryptionKey = SimpleCryptoUtils.generateFreshContentEncryptionKey();
        AsymmetricCipherKeyPair rsaKeyPair = SimpleCryptoUtils.generateFreshRSAKeyPair();

        return deriveKeyMaterialForNewAccount(password, keyEncryptionKeyDerivationSalt, contentEncryptionKey, rsaKeyPair);
    }

    /**
     * Takes the random inputs as parameters, which lets callers in the package pass fixed values;
     * the key-encryption key is derived from the password and the salt's hex string.
     */
    static KeyMaterial deriveKeyMaterialForNewAccount(String password,
                                                      byte[] keyEncryptionKeyDerivationSalt,
                                                      byte[] contentEncryptionKey,
                                                      AsymmetricCipherKeyPair rsaKeyPair)
        throws CryptoException
    {
        String keyEncryptionKeyDerivationSaltAsHexString = Hex.toHexString(keyEncryptionKeyDerivationSalt);
        byte[] keyEncryptionKey = SimpleCryptoUtils.deriveKeyEncryptionKey(password,
                keyEncryptionKeyDerivationSaltAsHexString);

        // The content key is wrapped as its hex text rather than raw bytes, so decrypting it
        // yields the hex string that the existing-account path passes on as the content key.
        String wrappedContentEncryptionKeyAsBase64 = SimpleCryptoUtils.encryptData(
                Hex.toHexString(contentEncryptionKey), null, keyEncryptionKey);

        //encoding the RSA KeyPair
        Gson gson = JsonUtils.createJsonMapper();

        //encode the RSA Public Key
        RSAKeyParameters rsaPublicKey = (RSAKeyParameters) rsaKeyPair.getPublic();
        // Public key packed as a JSON object of hex strings under n and e, the format
        // getPublicKeyFromPackedString reads back.
        Map<String, String> rsaPublicKeyAsMap = new HashMap<>();
        rsaPublicKeyAsMap.put(KeyMaterial.RSA_MODULUS,    rsaPublicKey.getModulus().toString(KeyMaterial.RSA_BIGINT_RADIX));
        rsaPublicKeyAsMap.put(KeyMaterial.RSA_PUBLIC_EXP, rsaPublicKey.getExponent().toString(KeyMaterial.RSA_BIGINT_RADIX));
        String publicKeyAsString = gson.toJson(rsaPublicKeyAsMap);

        //encode the RSA Private key
        RSAPrivateCrtKeyParameters rsaPrivateKey = (RSAPrivateCrtKeyParameters) rsaKeyPair.getPrivate();
        // All eight CRT values are packed so getPrivateKeyFromPackedString can rebuild the key
        // without recomputing any of them; the casts above require the pair to hold RSA CRT keys,
        // or a ClassCastException is thrown.
        Map<String, String> rsaPrivateKeyAsMap = new HashMap<>();
        rsaPrivateKeyAsMap.put(KeyMaterial.RSA_MODULUS,    rsaPrivateKey.getModulus().toString(KeyMaterial.RSA_BIGINT_RADIX));
        rsaPrivateKeyAsMap.put(KeyMaterial.RSA_PUBLIC_EXP,      rsaPrivateKey.getPublicExponent().toString(KeyMaterial.RSA_BIGINT_RADIX));
        rsaPrivateKeyAsMap.put(KeyMaterial.RSA_PRIVATE_EXP,     rsaPrivateKey.getExponent().toString(KeyMaterial.RSA_BIGINT_RADIX));
        rsaPrivateKeyAsMap.put(KeyMaterial.RSA_CRT_P,           rsaPrivateKey.getP().toString(KeyMaterial.RSA_BIGINT_RADIX));
        rsaPrivateKeyAsMap.put(KeyMaterial.RSA_CRT_Q,           rsaPrivateKey.getQ().toString(KeyMaterial.RSA_BIGINT_RADIX));
        rsaPrivateKeyAsMap.put(KeyMaterial.RSA_D_MOD_P_MINUS_1, rsaPrivateKey.getDP().toString(KeyMaterial.RSA_BIGINT_RADIX));
        rsaPrivateKeyAsMap.put(KeyMaterial.RSA_D_MOD_Q_MINUS_1, rsaPrivateKey.getDQ().toString(KeyMaterial.RSA_BIGINT_RADIX));
        rsaPrivateKeyAsMap.put(KeyMaterial.RSA_Q_INV_MOD_P,     rsaPrivateKey.getQInv().toString(KeyMaterial.RSA_BIGINT_RADIX));
        String rsaPrivateKeyAsString = gson.toJson(rsaPrivateKeyAsMap);

        //wrap the RSA Private Key
        String wrappedPrivateKeyAsString = SimpleCryptoUtils.encryptData(rsaPrivateKeyAsString, null, contentEncryptionKey);

        //derive the local storage key from a fresh salt
        byte[] localStorageKeyDerivationSalt = SimpleCryptoUtils.generateFreshKEKDerivationSalt();
        // Local-storage key comes from a fresh salt and the password; the pincode is passed as
        // null here and is only set later through setPincode.
        byte[] localStorageCEK = SimpleCryptoUtils.deriveLocalStorageCEK(localStorageKeyDerivationSalt, password);

        return new KeyMaterial(keyEncryptionKeyDerivationSaltAsHexString, Hex.toHexString(keyEncryptionKey),
                wrappedContentEncryptionKeyAsBase64, Hex.toHexString(contentEncryptionKey),
                rsaKeyPair, publicKeyAsString, wrappedPrivateKeyAsString,
                localStorageKeyDerivationSalt, localStorageCEK, null);
    }

    /**
     * Restores key material from stored strings; the pair is rebuilt by decrypting the private key
     * with the given content key, so that key must be the one the private key was wrapped with for
     * the rebuild to succeed.
     */
    public KeyMaterial(String keyEncryptionKeyDerivationSaltAsHexString, String keyEncryptionKeyAsHexString,
                       String wrappedContentEncryptionKeyAsBase64, String contentEncryptionKeyAsHexString,
                       String publicKeyAsString, String wrappedPrivateKeyAsString,
                       byte[] localStorageKeyDerivationSalt, byte[] localStorageCEK, String localStoragePincode)
        throws InvalidCipherTextException
    {
        this(keyEncryptionKeyDerivationSaltAsHexString, keyEncryptionKeyAsHexString,
                wrappedContentEncryptionKeyAsBase64, contentEncryptionKeyAsHexString,
                getRSAKeyPairFromPackedStrings(publicKeyAsString, wrappedPrivateKeyAsString, contentEncryptionKeyAsHexString),
                publicKeyAsString, wrappedPrivateKeyAsString,
                localStorageKeyDerivationSalt, localStorageCEK, localStoragePincode);
    }

    /**
     * Stores every argument as given, with no checks or copies, so callers must keep the pair
     * consistent with the packed strings.
     */
    KeyMaterial(String keyEncryptionKeyDerivationSaltAsHexString, String keyEncryptionKeyAsHexString, String wrappedContentEncryptionKeyAsBase64, String contentEncryptionKeyAsHexString, AsymmetricCipherKeyPair rsaKeyPair, String publicKeyAsString, String wrappedPrivateKeyAsString, byte[] localStorageKeyDerivationSalt, byte[] localStorageCEK, String localStoragePincode)
    {
        this.keyEncryptionKeyDerivationSaltAsHexString = keyEncryptionKeyDerivationSaltAsHexString;
        this.keyEncryptionKeyAsHexString = keyEncryptionKeyAsHexString;
        this.wrappedContentEncryptionKeyAsBase64 = wrappedContentEncryptionKeyAsBase64;
        this.contentEncryptionKeyAsHexString = contentEncryptionKeyAsHexString;
        this.rsaKeyPair = rsaKeyPair;
        this.publicKeyAsString = publicKeyAsString;
        this.wrappedPrivateKeyAsString = wrappedPrivateKeyAsString;
        this.localStorageKeyDerivationSalt = localStorageKeyDerivationSalt;
        this.localStorageCEK = localStorageCEK;
        this.localStoragePincode = localStoragePincode;
    }

    public String getKeyEncryptionKeyDerivationSaltAsHexString()
    {
        return keyEncryptionKeyDerivationSaltAsHexString;
    }

    public String getKeyEncryptionKeyAsHexString()
    {
        return keyEncryptionKeyAsHexString;
    }

    public String getWrappedContentEncryptionKeyAsBase64()
    {
        return wrappedContentEncryptionKeyAsBase64;
    }

    public String getContentEncryptionKeyAsHexString()
    {
        return contentEncryptionKeyAsHexString;
    }

    public AsymmetricCipherKeyPair getRsaKeyPair()
    {
        return rsaKeyPair;
    }

    public String getWrappedPrivateKeyAsString()
    {
        return wrappedPrivateKeyAsString;
    }

    public String getPublicKeyAsString()
    {
        return publicKeyAsString;
    }

    /**
     * This getter and getLocalStorageCEK return the stored arrays themselves, so a caller's
     * changes to them also change this object.
     */
    public byte[] getLocalStorageKeyDerivationSalt()
    {
        return localStorageKeyDerivationSalt;
    }

    public byte[] getLocalStorageCEK()
    {
        return localStorageCEK;
    }

    /**
     * The only mutable field: null for a new account until setPincode runs, and given at
     * construction for an existing one.
     */
    public String getPincode()
    {
        return localStoragePincode;
    }

    public void setPincode(String localStoragePincode)
    {
        this.localStoragePincode = localStoragePincode;
    }
}
