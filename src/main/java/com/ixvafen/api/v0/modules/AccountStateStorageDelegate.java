/*
 * Persists the AccountState held by the ManagerDelegate to a per-account JSON file and rebuilds it
 * from that file. On save, a plaintext root is built with the format version, a timestamp, the
 * local-storage CEK derivation salt and, optionally, a wrapped copy of the local-storage CEK. The
 * key material, the authentication data and the account's collections go into a nested object that
 * is encrypted with that CEK. On restore, the CEK is recovered in one of two ways: by unwrapping
 * the stored copy, with a pincode or with the account id as email, or, when no copy exists, by
 * deriving it from the master password. The decrypted content then becomes a new AccountState that
 * replaces the manager's current one. The public file-based methods only open and close a stream
 * around the protected stream-based overloads, which subclasses reuse with their own streams.
 */
package com.ixvafen.api.v0.modules;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.JsonSyntaxException;
import com.ixvafen.api.v0.crypto.CommonCryptoUtils;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.exceptions.MasterPasswordRequiredException;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.local.KeyMaterial;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.BlockedItem;
import com.ixvafen.api.v0.models.remote.Contact;
import com.ixvafen.api.v0.models.remote.Document;
import com.ixvafen.api.v0.models.remote.Invitation;
import com.ixvafen.api.v0.models.remote.Member;
import com.ixvafen.api.v0.models.remote.Secret;
import com.ixvafen.api.v0.utils.ISO8601DateUtils;
import com.ixvafen.api.v0.utils.json.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.util.encoders.Hex;

/**
 * Handling of loading/saving the in-memory state of a full account to local storage, and reading it back in. This object
 * is also responsible for unwrapping and decrypting the Content Encryption Key when loading from local storage.
 */
public class AccountStateStorageDelegate {
    /**
     * Directory name for the directory that will contain all the User Storage file(s)
     */
    private static final String ACCOUNTS_LOCAL_STORAGE_DIRECTORY_NAME = "accounts";

    /**
     * Name of the prefix of User Storage file name, before the '-SHA1' part that matches the currently logged in user e-mail address
     */
    protected static final String ACCOUNT_LOCAL_STORAGE_FILENAME_PREFIX = "localStorage";

    /**
     * Name of the filename extension of User Storage files
     */
    private static final String ACCOUNT_LOCAL_STORAGE_FILENAME_EXTENSION = ".json";

    /**
     * Keys of the saved JSON. Version, lastUpdate, the CEK derivation salt, the wrapped CEK and
     * the encrypted blob sit in the plaintext root; the others exist only inside the encrypted
     * payload. Restore looks every value up by these exact strings, so renaming one makes files
     * written earlier unreadable.
     */
    private static final String JSON_VERSION_NUMBER = "version";
    private static final String JSON_ENCRYPTED_LOCAL_STORAGE = "encryptedLocalStorage";
    private static final String JSON_AUTH_DATA = "authenticationData";
    private static final String JSON_AUTH_DATA_EMAIL = "email";
    private static final String JSON_AUTH_DATA_AUTH_TOKEN = "authToken";
    private static final String JSON_AUTH_DATA_SESSION_TOKEN = "sessionToken";
    private static final String JSON_AUTH_DATA_SESSION_TOKEN_LAST_UPDATE = "sessionTokenLastUpdate";
    private static final String JSON_AUTH_DATA_CSRF_TOKEN = "csrfToken";
    private static final String JSON_LOCAL_STORAGE_CEK_DERIVATION_SALT = "localStorageCEKDerivationSalt";
    private static final String JSON_LOCAL_STORAGE_WRAPPED_CEK = "wrappedLocalStorageCEK";
    private static final String JSON_LAST_UPDATE_DATETIME = "lastUpdate";
    private static final String JSON_KEY_MATERIAL = "keyMaterial";
    private static final String JSON_KEY_MATERIAL_KEK_SALT = "KEKSalt";
    private static final String JSON_KEY_MATERIAL_KEK = "KEK";
    private static final String JSON_KEY_MATERIAL_CEK = "CEK";
    private static final String JSON_KEY_MATERIAL_WRAPPED_CEK = "wrappedCEK";
    private static final String JSON_KEY_MATERIAL_RSA_PUBLIC_KEY = "RSAPublicKey";
    private static final String JSON_KEY_MATERIAL_WRAPPED_RSA_PRIVATE_KEY = "wrappedRSAPrivateKey";
    private static final String JSON_KEY_MATERIAL_PINCODE = "pincode";
    private static final String JSON_MEMBER = "member";
    private static final String JSON_ASSETS = "assets";
    private static final String JSON_DOCUMENTS = "documents";
    private static final String JSON_BLOCKED_ITEMS = "blockedItems";
    private static final String JSON_CONTACTS = "contacts";
    private static final String JSON_INVITATIONS = "invitations";
    private static final String JSON_ACCEPTED_INVITATIONS = "acceptedInvitations";
    private static final String JSON_SECRETS = "secrets";

    /**
     * Written into every saved file; restore rejects any file whose version differs, so changing
     * this value makes previously saved files unreadable.
     */
    private static final int CURRENT_VERSION_NUMBER = 1;

    /**
     * Source of the in-memory state that save serializes, and the place where restore installs the
     * rebuilt state.
     */
    private final ManagerDelegate managerDelegate;

    public AccountStateStorageDelegate(final ManagerDelegate managerDelegate) {
        this.managerDelegate = managerDelegate;
    }

    protected ManagerDelegate getDelegate() {
        return managerDelegate;
    }

    /**
     * Encrypts the hex text of the local-storage CEK with the key that
     * SimpleCryptoUtils.generateMagicalPixieDust returns for this email and salt. A file saved
     * this way can later be opened knowing only the account email, and unwrapLocalStorageCEK must
     * be given the same email and salt to reverse it.
     */
    String wrapLocalStorageCEK(final byte[] contentEncryptionKey, final String email, final byte[] keyDerivationSalt) throws CryptoException {
        return SimpleCryptoUtils.encryptData(Hex.toHexString(contentEncryptionKey),
                                             (String)null,
                                             SimpleCryptoUtils.generateMagicalPixieDust(email, keyDerivationSalt));
    }

    /**
     * Uses the same hex-then-encrypt wrapping, but the key comes from
     * deriveLocalStorageCEKUsingPincode over the salt and pincode, so only
     * unwrapLocalStorageCEKUsingPincode with the same pincode and salt gets the CEK back.
     */
    String wrapLocalStorageCEKUsingPincode(final byte[] contentEncryptionKey, final byte[] keyDerivationSalt, final String pincode)
        throws CryptoException
    {
        return SimpleCryptoUtils.encryptData(Hex.toHexString(contentEncryptionKey),
                                             (String)null,
                                             SimpleCryptoUtils.deriveLocalStorageCEKUsingPincode(keyDerivationSalt, pincode));
    }

    /**
     * Inverse of wrapLocalStorageCEK: decrypts to the hex string and decodes it back to raw bytes;
     * decryptData's InvalidCipherTextException propagates unchanged to the caller.
     */
    byte[] unwrapLocalStorageCEK(final String wrappedContentEncryptionKey, final String email, final byte[] keyDerivationSalt) throws InvalidCipherTextException {
        return Hex.decode(SimpleCryptoUtils.decryptData(wrappedContentEncryptionKey, SimpleCryptoUtils.generateMagicalPixieDust(email, keyDerivationSalt)));
    }

    /**
     * Pincode counterpart of unwrapLocalStorageCEK, decoding the decrypted hex into the raw CEK
     * bytes.
     */
    byte[] unwrapLocalStorageCEKUsingPincode(final String wrappedContentEncryptionKey, final byte[] keyDerivationSalt, final String pincode)
        throws InvalidCipherTextException
    {
        return Hex.decode(SimpleCryptoUtils.decryptData(wrappedContentEncryptionKey,
                                                   SimpleCryptoUtils.deriveLocalStorageCEKUsingPincode(keyDerivationSalt, pincode)));
    }

    /**
     * Maps an email to accounts/localStorage-<hex SHA1>.json, resolved against the working
     * directory. The same address always yields the same file, and the address itself never
     * appears in the name. Two spellings that differ even only in case hash differently and so
     * point at different files.
     */
    File getLocalStorageFile(final String email){
        // SHA1 of the e-mail address, as hex, identifies the account's file
        final String fileName = Hex.toHexString(CommonCryptoUtils.getSHA1DigestFromString(email));

        // get (create if needed) a dedicated directory for all account storage
        final File accountStorageDirectory = new File(ACCOUNTS_LOCAL_STORAGE_DIRECTORY_NAME);
        // The boolean result is not checked, so a directory that cannot be created only shows up
        // later as the FileNotFoundException from opening the file.
        accountStorageDirectory.mkdirs();

        // the file localStorage-<SHA1>.json within that directory
        return new File(accountStorageDirectory, String.format("%s-%s%s", ACCOUNT_LOCAL_STORAGE_FILENAME_PREFIX, fileName, ACCOUNT_LOCAL_STORAGE_FILENAME_EXTENSION));
    }

    /**
     * Writes the current account state to its email-derived file. The hours value and the pincode
     * are passed through unchanged; the stream overload uses them to decide whether and how the
     * local-storage CEK is stored.
     */
    public void saveAccountState(final int numberOfHoursMasterPasswordIsValid, final String pincode) throws IOException {
        // don't even attempt saving if we don't have an account state
        final AccountState accountState = managerDelegate.getCurrentAccountState();

        // With no account loaded, the method returns without opening anything, so an existing file
        // on disk is left as it was.
        if (!accountState.equals(AccountState.NO_ACCOUNT_STATE)) {
            final File file = getLocalStorageFile(accountState.getAuthenticationData().getEmailAddress());

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);

                saveAccountState(numberOfHoursMasterPasswordIsValid, pincode, fileOutputStream);
            } finally {
                // Closing the JsonWriter in the stream overload already closes this stream; this
                // close also covers failures that happen before that writer exists.
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        }
    }

    /**
     * Serializes the manager's current state as tab-indented UTF-8 JSON. Once the JsonWriter wraps
     * the caller's stream, that stream is closed here, so callers must not reuse it. A
     * CryptoException from wrapping or encrypting is rethrown as IOException.
     */
    protected void saveAccountState(final int numberOfHoursMasterPasswordIsValid, final String pincode, final OutputStream outputStream)
        throws IOException
    {
        JsonWriter writer = null;
        try {
            // Serialize the in-memory account state into a local storage file
            final AccountState accountState = managerDelegate.getCurrentAccountState();
            final AuthenticationData authenticationData = accountState.getAuthenticationData();
            final KeyMaterial keyMaterial = accountState.getKeyMaterial();
            // A single timestamp per save, recorded as lastUpdate in the plaintext root.
            final Date currentDateTime = new Date();

            // build the entire JSON object in memory before writing anything to the stream
            Gson gson = JsonUtils.createJsonMapper();

            // The plaintext root can be read without any key, which lets restore learn the version
            // and salt and decide how to obtain the CEK before decrypting anything.
            JsonObject root = new JsonObject();
            root.addProperty(JSON_VERSION_NUMBER, CURRENT_VERSION_NUMBER);
            root.addProperty(JSON_LAST_UPDATE_DATETIME, ISO8601DateUtils.format(currentDateTime));
            root.addProperty(JSON_LOCAL_STORAGE_CEK_DERIVATION_SALT, Hex.toHexString(keyMaterial.getLocalStorageKeyDerivationSalt()));

            // use pincode to wrap local storage by default, otherwise use default method
            if (numberOfHoursMasterPasswordIsValid == -1 || numberOfHoursMasterPasswordIsValid > 0) { // save CEK if delta == -1 or delta > 0
                // Restore picks the pincode path purely by whether it receives a pincode; nothing
                // in the file records the method. Callers must therefore restore with a pincode
                // exactly when they saved with one, and otherwise with the email as accountId.
                if (pincode != null) {
                    root.addProperty(JSON_LOCAL_STORAGE_WRAPPED_CEK, wrapLocalStorageCEKUsingPincode(keyMaterial.getLocalStorageCEK(),
                        keyMaterial.getLocalStorageKeyDerivationSalt(), pincode));
                }
                else {
                    root.addProperty(JSON_LOCAL_STORAGE_WRAPPED_CEK, wrapLocalStorageCEK(keyMaterial.getLocalStorageCEK(), authenticationData.getEmailAddress(), keyMaterial.getLocalStorageKeyDerivationSalt()));
                }
            } // never save the wrapped CEK if delta == 0

            // Everything added to this object, including the KEK, the CEK and the session tokens,
            // is written only as one string encrypted with the local-storage CEK, never as plain
            // JSON in the root.
            JsonObject encrypted = new JsonObject();

            JsonObject keyMaterialObject = new JsonObject();
            keyMaterialObject.addProperty(JSON_KEY_MATERIAL_KEK_SALT, keyMaterial.getKeyEncryptionKeyDerivationSaltAsHexString());
            keyMaterialObject.addProperty(JSON_KEY_MATERIAL_KEK, keyMaterial.getKeyEncryptionKeyAsHexString());
            keyMaterialObject.addProperty(JSON_KEY_MATERIAL_WRAPPED_CEK, keyMaterial.getWrappedContentEncryptionKeyAsBase64());
            keyMaterialObject.addProperty(JSON_KEY_MATERIAL_CEK, keyMaterial.getContentEncryptionKeyAsHexString());
            keyMaterialObject.addProperty(JSON_KEY_MATERIAL_RSA_PUBLIC_KEY, keyMaterial.getPublicKeyAsString());
            keyMaterialObject.addProperty(JSON_KEY_MATERIAL_WRAPPED_RSA_PRIVATE_KEY, keyMaterial.getWrappedPrivateKeyAsString());
            keyMaterialObject.addProperty(JSON_KEY_MATERIAL_PINCODE, keyMaterial.getPincode());
            encrypted.add(JSON_KEY_MATERIAL, keyMaterialObject);

            JsonObject authDataObject = new JsonObject();
            authDataObject.addProperty(JSON_AUTH_DATA_EMAIL, authenticationData.getEmailAddress());
            authDataObject.addProperty(JSON_AUTH_DATA_AUTH_TOKEN, authenticationData.getAuthenticationToken());
            authDataObject.addProperty(JSON_AUTH_DATA_SESSION_TOKEN, authenticationData.getSessionToken());
            authDataObject.addProperty(JSON_AUTH_DATA_CSRF_TOKEN, authenticationData.getCsrfToken());
            // The session timestamp is stored as ISO 8601 text, and restore turns it back into a
            // Date with ISO8601DateUtils.parse.
            authDataObject.addProperty(JSON_AUTH_DATA_SESSION_TOKEN_LAST_UPDATE, ISO8601DateUtils.format(authenticationData.getSessionTokenLastUpdate()));
            encrypted.add(JSON_AUTH_DATA, authDataObject);

            // The member and each collection go through the JsonUtils mapper. Restore reads them
            // back with matching TypeTokens (maps keyed by Long, blocked items as a list), so
            // changing a collection's type here requires the same change there.
            encrypted.add(JSON_MEMBER, gson.toJsonTree(accountState.getMember()));

            encrypted.add(JSON_ASSETS, gson.toJsonTree(accountState.getAssets()));

            encrypted.add(JSON_DOCUMENTS, gson.toJsonTree(accountState.getDocuments()));

            encrypted.add(JSON_BLOCKED_ITEMS, gson.toJsonTree(accountState.getBlockedItems()));

            encrypted.add(JSON_CONTACTS, gson.toJsonTree(accountState.getContacts()));

            encrypted.add(JSON_INVITATIONS, gson.toJsonTree(accountState.getInvitations()));

            encrypted.add(JSON_ACCEPTED_INVITATIONS, gson.toJsonTree(accountState.getAcceptedInvitations()));

            encrypted.add(JSON_SECRETS, gson.toJsonTree(accountState.getSecrets()));

            // Encrypts the compact JSON text of the payload with the local-storage CEK; the
            // resulting string is what gets stored under encryptedLocalStorage.
            final String encryptedEncodedData = SimpleCryptoUtils.encryptData(gson.toJson(encrypted), null,
                                                                        keyMaterial.getLocalStorageCEK());

            root.addProperty(JSON_ENCRYPTED_LOCAL_STORAGE, encryptedEncodedData);

            // now dump everything to the given output stream
            writer = new JsonWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.setIndent("\t");
            gson.toJson(root, writer);
        } catch (CryptoException e) {
            // Crypto failures are reported as IOException, so callers of save deal with one
            // failure type.
            throw new IOException(e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * accountId must be the email address the state was saved under. It selects the file and, on
     * the email path, keys the unwrap; a missing file surfaces as FileNotFoundException.
     */
    public void restoreAccountState(String accountId, String masterPassword, String pincode) throws MasterPasswordRequiredException, IOException, InvalidCipherTextException {
        final File file = getLocalStorageFile(accountId);

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);

            restoreAccountState(fileInputStream, accountId, masterPassword, pincode);
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    protected void restoreAccountState(final InputStream inputStream, final String accountId, final String
        masterPassword, String pincode) throws MasterPasswordRequiredException, IOException, InvalidCipherTextException
    {
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(reader).getAsJsonObject();

            final int formatVersion = root.get(JSON_VERSION_NUMBER).getAsInt();
            // The version is checked before anything else is read, so a file of another version
            // fails early with UnsupportedEncodingException, which is an IOException subtype.
            if (formatVersion != CURRENT_VERSION_NUMBER) {
                throw new UnsupportedEncodingException("Unsupported local storage file format version");
            }

            final byte[] localStorageCEKDerivationSalt = Hex.decode(root.get(JSON_LOCAL_STORAGE_CEK_DERIVATION_SALT).getAsString());

            byte[] localStorageCEK;
            if (root.get(JSON_LOCAL_STORAGE_WRAPPED_CEK) != null) {
                // wrapped with the pincode's key when saved with a pincode, as saveAccountState does
                final String wrappedLocalStorageCEK = root.get(JSON_LOCAL_STORAGE_WRAPPED_CEK).getAsString();
                localStorageCEK = (pincode != null)
                    ? unwrapLocalStorageCEKUsingPincode(wrappedLocalStorageCEK, localStorageCEKDerivationSalt, pincode)
                    : unwrapLocalStorageCEK(wrappedLocalStorageCEK, accountId, localStorageCEKDerivationSalt);
            }
            else {
                // Reached for files saved with 0 hours or fewer than -1. For example, a file saved
                // with 0 and restored without a master password stops here, before any decryption.
                if (masterPassword == null) {
                    throw new MasterPasswordRequiredException();
                }
                // Whether the password is right is not checked here; the derived key is first
                // tested by the payload decryption in the private overload.
                localStorageCEK = SimpleCryptoUtils.deriveLocalStorageCEK(localStorageCEKDerivationSalt, masterPassword);
            }

            restoreAccountState(parser, root, localStorageCEKDerivationSalt, localStorageCEK);
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Decrypts the payload with the CEK the caller obtained, then rebuilds the AuthenticationData,
     * the KeyMaterial and the collections. The new AccountState is installed in the manager only
     * at the very end, so a failure part-way leaves the manager's current state unchanged.
     */
    private void restoreAccountState(JsonParser parser, JsonObject root, byte[] localStorageCEKDerivationSalt, byte[]
        localStorageCEK) throws InvalidCipherTextException
    {
        final String encryptedEncodedData = root.get(JSON_ENCRYPTED_LOCAL_STORAGE).getAsString();
        // This is the first use of the CEK, so whichever way it was obtained (pincode, email or
        // master password) is tested here.
        final String unencryptedEncodedData = SimpleCryptoUtils.decryptData(encryptedEncodedData, localStorageCEK);

        JsonObject encrypted = parser.parse(unencryptedEncodedData).getAsJsonObject();

        // reassemble everything into memory
        JsonObject authDataObject = encrypted.get(JSON_AUTH_DATA).getAsJsonObject();
        // Built from the email and auth token; the session token, CSRF token and session timestamp
        // are then set separately, mirroring the fields save writes.
        AuthenticationData authenticationData = new AuthenticationData(authDataObject.get(JSON_AUTH_DATA_EMAIL).getAsString(),
                                                                       authDataObject.get(JSON_AUTH_DATA_AUTH_TOKEN)
                                                                           .getAsString());
        authenticationData.setSessionToken(authDataObject.get(JSON_AUTH_DATA_SESSION_TOKEN).getAsString());
        authenticationData.setCsrfToken(authDataObject.get(JSON_AUTH_DATA_CSRF_TOKEN).getAsString());
        authenticationData.setSessionTokenLastUpdate(ISO8601DateUtils.parse(authDataObject.get(JSON_AUTH_DATA_SESSION_TOKEN_LAST_UPDATE).getAsString()));

        JsonObject keyMaterialObject = encrypted.get(JSON_KEY_MATERIAL).getAsJsonObject();
        JsonElement pincodeElement = keyMaterialObject.get(JSON_KEY_MATERIAL_PINCODE);
        // the pincode entry may be missing
        final String pincode = (pincodeElement != null) ? pincodeElement.getAsString() : null;
        // The local-storage salt and CEK come from the caller rather than from the payload, so the
        // restored key material can wrap and encrypt with them again on the next save.
        KeyMaterial keyMaterial = new KeyMaterial(keyMaterialObject.get(JSON_KEY_MATERIAL_KEK_SALT).getAsString(),
            keyMaterialObject.get(JSON_KEY_MATERIAL_KEK).getAsString(),
            keyMaterialObject.get(JSON_KEY_MATERIAL_WRAPPED_CEK).getAsString(),
            keyMaterialObject.get(JSON_KEY_MATERIAL_CEK).getAsString(),
            keyMaterialObject.get(JSON_KEY_MATERIAL_RSA_PUBLIC_KEY).getAsString(),
            keyMaterialObject.get(JSON_KEY_MATERIAL_WRAPPED_RSA_PRIVATE_KEY).getAsString(),
            localStorageCEKDerivationSalt, localStorageCEK, pincode);

        AccountState accountState = new AccountState(authenticationData, keyMaterial);

        // Uses the same JsonUtils factory as save, so both directions of serialization stay
        // consistent.
        Gson gson = JsonUtils.createJsonMapper();

        accountState.setMember(gson.fromJson(encrypted.get(JSON_MEMBER), Member.class));

        // Anonymous TypeToken subclasses keep the generic Map<Long, ...> and List types at
        // runtime; without them Gson would have no key and value types to deserialize into.
        accountState.setAssets(gson.fromJson(encrypted.get(JSON_ASSETS), new TypeToken<Map<Long, Asset>>() {}
            .getType()));
        accountState.setDocuments(gson.fromJson(encrypted.get(JSON_DOCUMENTS), new TypeToken<Map<Long, Document>
            >() {}.getType()));
        accountState.setBlockedItems(gson.fromJson(encrypted.get(JSON_BLOCKED_ITEMS), new TypeToken<List<BlockedItem>
            >() {}.getType()));
        accountState.setContacts(gson.fromJson(encrypted.get(JSON_CONTACTS), new TypeToken<Map<Long, Contact>
            >() {}.getType()));
        accountState.setInvitations(gson.fromJson(encrypted.get(JSON_INVITATIONS), new TypeToken<Map<Long, Invitation>
            >() {}.getType()));
        accountState.setAcceptedInvitations(gson.fromJson(encrypted.get(JSON_ACCEPTED_INVITATIONS), new TypeToken<Map<Long,Invitation>
            >() {}.getType()));
        accountState.setSecrets(gson.fromJson(encrypted.get(JSON_SECRETS), new TypeToken<Map<Long, Secret>
            >() {}.getType()));

        managerDelegate.setCurrentAccountState(accountState);
    }
}
