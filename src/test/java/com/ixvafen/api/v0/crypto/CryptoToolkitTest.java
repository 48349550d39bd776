package com.ixvafen.api.v0.crypto;

import com.ixvafen.api.v0.crypto.schemes.AuthenticationTokenScheme;
import com.ixvafen.api.v0.models.local.KeyMaterial;

import org.junit.BeforeClass;
import org.junit.Test;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CryptoToolkitTest {

    private static final String PASSWORD = "Secret pass1";
    private static KeyMaterial newAccount;

    @BeforeClass
    public static void createAccountKeys() throws Exception {
        newAccount = KeyMaterial.deriveKeyMaterialForNewAccount(PASSWORD);
    }

    @Test
    public void authenticationTokenFollowsBothSchemes() {
        // Expected values computed with Python's hashlib from the scheme's definition.
        assertEquals("cedc6894a12b439c9f7055709bb6163e2afaa3323d2d3f4c07d5127d23f9819a",
                SimpleCryptoUtils.deriveAuthenticationToken("a@b.c", PASSWORD));
        assertEquals("fb3648b9691840f86f2abeca2a30b4cb7c3ab8e3",
                SimpleCryptoUtils.deriveAuthenticationToken("a@b.c", PASSWORD,
                        AuthenticationTokenScheme.AUTH_TOKEN_SCHEME_VERSION_0));
    }

    @Test
    public void keyEncryptionKeyFollowsTheSha256Scheme() {
        String salt = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";
        assertEquals("bc5d200c302332f47b7ca7c8e5fa4e7a7843c61e2ccfaa21c62cdb966d4e7392"
                        + "fa560cd696df758b330d4e7cd8b2c5c16d1e6a73e9830c0fb78b2bbea5bc3013",
                Hex.toHexString(SimpleCryptoUtils.deriveKeyEncryptionKey(PASSWORD, salt)));
        try {
            SimpleCryptoUtils.deriveKeyEncryptionKey(PASSWORD, "sha1", salt, 1, 1);
            fail("an unknown scheme must be refused");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void loginUnwrapsTheKeysOfANewAccountAndSharedSecretsRoundTrip() throws Exception {
        KeyMaterial login = KeyMaterial.deriveKeyMaterialForExistingAccount(PASSWORD,
                newAccount.getKeyEncryptionKeyDerivationSaltAsHexString(),
                newAccount.getWrappedContentEncryptionKeyAsBase64(), 500, 9498, "sha256",
                newAccount.getPublicKeyAsString(), newAccount.getWrappedPrivateKeyAsString(), null);
        assertEquals(newAccount.getContentEncryptionKeyAsHexString(), login.getContentEncryptionKeyAsHexString());

        String oneTimeKey = Hex.toHexString(SimpleCryptoUtils.generateFreshContentEncryptionKey());
        String wrapped = SimpleCryptoUtils.encryptSharedSecret(oneTimeKey, newAccount.getPublicKeyAsString());
        assertEquals(oneTimeKey, SimpleCryptoUtils.decryptSharedSecret(wrapped, login.getRsaKeyPair()));

        try {
            KeyMaterial.deriveKeyMaterialForExistingAccount("wrong password",
                    newAccount.getKeyEncryptionKeyDerivationSaltAsHexString(),
                    newAccount.getWrappedContentEncryptionKeyAsBase64(), 500, 9498, "sha256",
                    newAccount.getPublicKeyAsString(), newAccount.getWrappedPrivateKeyAsString(), null);
            fail("a wrong password must not unwrap the content key");
        } catch (InvalidCipherTextException expected) {
        }
    }

    @Test
    public void sjclPackRoundTripsAndRefusesAWrongKeyOrATamperedPack() throws Exception {
        String key = newAccount.getContentEncryptionKeyAsHexString();
        String pack = SimpleCryptoUtils.encryptData("my site password", key);

        byte[] bytes = Base64.decode(pack);
        assertArrayEquals(new byte[]{0, 4}, new byte[]{bytes[0], bytes[1]});
        assertEquals(2 + 16 + "my site password".length() + 8, bytes.length);
        assertEquals("my site password", SimpleCryptoUtils.decryptData(pack, key));

        String otherKey = Hex.toHexString(SimpleCryptoUtils.generateFreshContentEncryptionKey());
        assertRefused(pack, otherKey);

        bytes[20] ^= 1;
        assertRefused(Base64.toBase64String(bytes), key);
    }

    private static void assertRefused(String pack, String key) {
        try {
            SimpleCryptoUtils.decryptData(pack, key);
            fail("the pack must not decrypt");
        } catch (InvalidCipherTextException expected) {
        }
    }
}
