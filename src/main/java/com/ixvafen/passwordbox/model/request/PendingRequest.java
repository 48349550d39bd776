/*
 * Base type for pending requests, each holding a string key that subclasses set by calling
 * generateKey from their constructors or replace through setKey.
 */
package com.ixvafen.passwordbox.model.request;

import com.ixvafen.api.v0.crypto.CommonCryptoUtils;
import com.ixvafen.passwordbox.tools.PBLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.spongycastle.util.encoders.Base64Encoder;

public abstract class PendingRequest {
    private static final String TAG = "PBOXWS";

    protected String key;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void generateKey() {
        try {
            Base64Encoder urlEncoder = new Base64Encoder();
            // 64 random bytes encode to 88 Base64 characters: 21 full three-byte groups plus one
            // padded group, each giving four characters.
            byte[] decryptionKey = CommonCryptoUtils.generateRandomBytes(64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            urlEncoder.encode(decryptionKey, 0, decryptionKey.length, out);
            setKey(out.toString());
            new StringBuilder("Request key:").append(key);
            PBLog.d();
            new StringBuilder("Request key length:").append(key.length());
            PBLog.d();
        } catch (IOException e) {
            new StringBuilder("Unable to set the key ").append(e);
            PBLog.j();
        }
    }
}
