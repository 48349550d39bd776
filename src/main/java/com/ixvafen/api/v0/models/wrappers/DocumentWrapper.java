/*
 * Pairs a remote Document with the account state so its content can be decrypted with the user's
 * content-encryption key into a JSON string. A decryption failure is logged and gives null rather
 * than an exception.
 */
package com.ixvafen.api.v0.models.wrappers;

import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.remote.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.crypto.InvalidCipherTextException;

public class DocumentWrapper {

    private static final Logger logger = LoggerFactory.getLogger(DocumentWrapper.class);

    private final Document document;
    private final AccountState accountState;

    public static DocumentWrapper wrap(final Document document, final AccountState accountState) {
        return new DocumentWrapper(accountState, document);
    }

    public DocumentWrapper(final AccountState accountState, final Document document) {
        this.document = document;
        this.accountState = accountState;
    }

    public Document yield() {
        return document;
    }

    public String getDecryptedDocumentAsJsonString() {
        String jsonDocumentPlaintext = null;
        try {
            // The whole content field is decrypted in one call, so the result is either the full
            // JSON text or nothing.
            jsonDocumentPlaintext = SimpleCryptoUtils.decryptData(document.getContent(), accountState.getKeyMaterial()
                    .getContentEncryptionKeyAsHexString());
        } catch (InvalidCipherTextException e) {
            logger.error("Unable to decrypt document", e);
        }
        // Null here means the ciphertext was rejected, so callers must check for it before parsing
        // the JSON.
        return jsonDocumentPlaintext;
    }
}
