package com.ixvafen.passwordbox.api.local;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixvafen.api.v0.crypto.CommonCryptoUtils;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.passwordbox.api.SessionPreferencesManager;
import com.ixvafen.passwordbox.tools.AeSimpleSHA1;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.toolbox.GeneralContextTools;
import com.mixpanel.android.util.Base64Coder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.util.encoders.Hex;

/**
 * Encrypted local copy of each account's data, so that the app can sign in and show the data
 * offline.
 * <p/>
 * One file per account in the app's private files directory, named
 * {@code "data_" + Base64Coder.encodeString(email)} (the name UserManagementOffline.hasOfflineData
 * looks for). The file holds the UTF-8 JSON envelope
 * {@code {"version":1,"salt":"<hex, 16 random bytes>","data":"<SJCL packed ciphertext>"}}; the
 * data is encrypted with {@link SimpleCryptoUtils#encryptData(String, String, byte[])} (AES-CCM)
 * under the key {@link SimpleCryptoUtils#deriveLocalStorageCEK(byte[], String)} of the salt and the
 * SHA-1 (hex) of the master password, which is the value SessionPreferencesManager stores as the
 * master password check. The plaintext is the JSON object
 * {@code {"member":"<member JSON>","kek":"<hex key encryption key>","collection":"<collection JSON>"}}
 * whose three values are strings; the collection is the array or object read by
 * JavascriptBridgeImpl.parseAssetsFromLocalStorage / parseDocumentsFromLocalStorage ("assets",
 * "contacts", "secrets", "documents").
 * <p/>
 * The key of the account last read or written is kept in memory, so the later updates of the
 * assets, documents and member (which get no password) can re-encrypt the file.
 */
@Singleton
public class LocalStorageManager {

    static final String FILE_PREFIX = "data_";
    static final int VERSION = 1;
    static final int SALT_SIZE_IN_BYTES = 16;

    static final String KEY_VERSION = "version";
    static final String KEY_SALT = "salt";
    static final String KEY_DATA = "data";
    static final String KEY_MEMBER = "member";
    static final String KEY_KEK = "kek";
    static final String KEY_COLLECTION = "collection";

    public final Context context;
    final SessionPreferencesManager sessionPreferences;

    // Account whose file was last read or written, with the secret, salt and key of that file.
    private String currentEmail;
    private String currentSecret;
    private byte[] currentSalt;
    private byte[] currentKey;

    @Inject
    public LocalStorageManager(Context context, SessionPreferencesManager sessionPreferences) {
        this.context = context;
        this.sessionPreferences = sessionPreferences;
    }

    /**
     * Reads the data of the account with the master password typed by the user.
     *
     * @return the JSON object with "member", "kek" and "collection"
     * @throws IOException                when there is no readable data file
     * @throws InvalidCipherTextException when the password does not open it
     */
    public synchronized String readLoginData(String email, String password) throws IOException, InvalidCipherTextException {
        return readData(email, secretOf(password));
    }

    /**
     * Reads the data of the account with the stored master password check value
     * (SessionPreferencesManager.getMasterPassword()).
     *
     * @return the JSON object with "member", "kek" and "collection"
     */
    public synchronized String readAutoLoginData(String email, String storedPassword) throws IOException, InvalidCipherTextException {
        if (storedPassword == null) {
            throw new IOException("No stored master password");
        }
        return readData(email, storedPassword);
    }

    /**
     * Same as {@link #readLoginData(String, String)}; used to check the current password before a
     * change of the master password.
     */
    public synchronized String loadEncryptedData(String email, String password) throws IOException, InvalidCipherTextException {
        return readData(email, secretOf(password));
    }

    /**
     * Replaces the data of the account, encrypted for the given master password.
     */
    public synchronized void saveLocalData(String email, String password, String member, String kek, String collection) {
        try {
            JsonObject content = new JsonObject();
            content.addProperty(KEY_MEMBER, member);
            content.addProperty(KEY_KEK, kek);
            content.addProperty(KEY_COLLECTION, collection);
            writeData(email, secretOf(password), content.toString());
        } catch (Exception e) {
            PBLog.logException(e);
            BugSenseHandler.sendException(e);
        }
    }

    /**
     * Saves the data of a completed login: the member, the key encryption key and the reply of
     * completeLogin, which is the member's collection.
     */
    public synchronized void saveCredentials(String email, String password, String member, String kek, String collection) {
        saveLocalData(email, password, member, kek, collection);
    }

    /**
     * Stores the reply of getAssets (a JSON array whose element 0 is the array of assets) as the
     * assets of the collection of the current account.
     */
    public synchronized void storeAssets(String jsonAssets) {
        try {
            JsonElement reply = new JsonParser().parse(jsonAssets);
            if (!reply.isJsonArray() || reply.getAsJsonArray().size() == 0 || !reply.getAsJsonArray().get(0).isJsonArray()) {
                PBLog.logSkipped();
                return;
            }
            updateCollection("assets", reply.getAsJsonArray().get(0));
        } catch (JsonParseException e) {
            PBLog.logException(e);
        }
    }

    /**
     * Stores the output of getAllDocument (an array of documents) as the documents of the
     * collection of the current account. Anything else (a failed reply) is ignored.
     */
    public synchronized void saveDocuments(JsonElement documents) {
        if (documents == null || !documents.isJsonArray()) {
            PBLog.logSkipped();
            return;
        }
        updateCollection("documents", documents);
    }

    /**
     * Stores the member JSON of the current account. An empty value (no member) is ignored.
     */
    public synchronized void storeMember(final String member) {
        if (member == null || member.length() == 0) {
            PBLog.logSkipped();
            return;
        }
        editData(new DataEdit() {
            @Override
            public void apply(JsonObject content) {
                content.addProperty(KEY_MEMBER, member);
            }
        });
    }

    /**
     * Deletes the data file of the account.
     *
     * @return true if there was one
     */
    public synchronized boolean deleteLocalData(String email) {
        if (email == null) {
            return false;
        }
        if (email.equals(currentEmail)) {
            forgetCurrent();
        }
        return context.deleteFile(fileName(email));
    }

    /**
     * Deletes the data file of the account, if any.
     */
    public synchronized void deleteUserData(String email) {
        deleteLocalData(email);
    }

    // Helpers

    static String fileName(String email) {
        return FILE_PREFIX + Base64Coder.encodeString(email);
    }

    /**
     * The secret the files are keyed from: the SHA-1 (hex) of the master password.
     */
    static String secretOf(String password) throws IOException {
        if (password == null) {
            throw new IOException("No master password");
        }
        try {
            return AeSimpleSHA1.sha1Hex(password);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private String currentEmailOrStored() {
        return currentEmail != null ? currentEmail : sessionPreferences.getEmail();
    }

    private String currentSecretOrStored() {
        return currentSecret != null ? currentSecret : sessionPreferences.getMasterPassword();
    }

    private void forgetCurrent() {
        currentEmail = null;
        currentSecret = null;
        currentSalt = null;
        currentKey = null;
    }

    private byte[] keyFor(String email, String secret, byte[] salt) {
        if (currentKey != null && email.equals(currentEmail) && secret.equals(currentSecret) && Arrays.equals(salt, currentSalt)) {
            return currentKey;
        }
        return SimpleCryptoUtils.deriveLocalStorageCEK(salt, secret);
    }

    private void remember(String email, String secret, byte[] salt, byte[] key) {
        currentEmail = email;
        currentSecret = secret;
        currentSalt = salt;
        currentKey = key;
    }

    private String readData(String email, String secret) throws IOException, InvalidCipherTextException {
        if (email == null) {
            throw new IOException("No account");
        }
        JsonObject envelope;
        try {
            envelope = new JsonParser().parse(readFile(fileName(email))).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Unreadable local data", e);
        }
        if (!envelope.has(KEY_VERSION) || envelope.get(KEY_VERSION).getAsInt() != VERSION
                || !envelope.has(KEY_SALT) || !envelope.has(KEY_DATA)) {
            throw new IOException("Unknown local data format");
        }
        byte[] salt = Hex.decode(envelope.get(KEY_SALT).getAsString());
        byte[] key = keyFor(email, secret, salt);
        String content = SimpleCryptoUtils.decryptData(envelope.get(KEY_DATA).getAsString(), key);
        remember(email, secret, salt, key);
        return content;
    }

    private void writeData(String email, String secret, String content) throws IOException, CryptoException {
        byte[] salt;
        byte[] key;
        if (currentKey != null && email.equals(currentEmail) && secret.equals(currentSecret)) {
            salt = currentSalt;
            key = currentKey;
        } else {
            salt = CommonCryptoUtils.generateRandomBytes(SALT_SIZE_IN_BYTES);
            key = SimpleCryptoUtils.deriveLocalStorageCEK(salt, secret);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty(KEY_VERSION, VERSION);
        envelope.addProperty(KEY_SALT, Hex.toHexString(salt));
        envelope.addProperty(KEY_DATA, SimpleCryptoUtils.encryptData(content, null, key));
        writeFile(fileName(email), envelope.toString());
        remember(email, secret, salt, key);
    }

    /**
     * Replaces one member of the collection of the current account.
     */
    private void updateCollection(final String name, final JsonElement value) {
        editData(new DataEdit() {
            @Override
            public void apply(JsonObject content) {
                JsonElement collection = new JsonParser().parse(content.get(KEY_COLLECTION).getAsString());
                JsonObject collectionObject;
                if (collection.isJsonArray()) {
                    JsonArray array = collection.getAsJsonArray();
                    collectionObject = array.size() > 0 && array.get(0).isJsonObject() ? array.get(0).getAsJsonObject() : new JsonObject();
                } else if (collection.isJsonObject()) {
                    collectionObject = collection.getAsJsonObject();
                } else {
                    collectionObject = new JsonObject();
                }
                collectionObject.add(name, value);
                content.addProperty(KEY_COLLECTION, collectionObject.toString());
            }
        });
    }

    /** A change to the data of the current account. */
    private interface DataEdit {
        void apply(JsonObject content);
    }

    /** Reads the data of the current account, applies the edit and writes the data back. */
    private void editData(DataEdit edit) {
        String email = currentEmailOrStored();
        String secret = currentSecretOrStored();
        if (email == null || secret == null) {
            PBLog.logSkipped();
            return;
        }
        try {
            JsonObject content = new JsonParser().parse(readData(email, secret)).getAsJsonObject();
            edit.apply(content);
            writeData(email, secret, content.toString());
        } catch (Exception e) {
            // No data for the account yet, or it cannot be opened: nothing to update.
            PBLog.logException(e);
        }
    }

    private String readFile(String name) throws IOException {
        InputStream in = context.openFileInput(name);
        try {
            return GeneralContextTools.readText(in);
        } finally {
            in.close();
        }
    }

    /**
     * Writes a temporary file first and renames it, so an interrupted write leaves the previous
     * data in place.
     */
    private void writeFile(String name, String content) throws IOException {
        File target = context.getFileStreamPath(name);
        File temporary = context.getFileStreamPath(name + ".tmp");
        OutputStream out = new FileOutputStream(temporary);
        try {
            out.write(content.getBytes(CommonCryptoUtils.UTF_8_CHARSET));
        } finally {
            out.close();
        }
        if (!temporary.renameTo(target)) {
            temporary.delete();
            throw new IOException("Cannot write " + name);
        }
    }
}
