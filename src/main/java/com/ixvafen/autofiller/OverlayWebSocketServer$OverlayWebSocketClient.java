/*
 * Handles one browser WebSocket connection for the autofiller, driving a fixed exchange of
 * commands with the page script. Every outgoing message goes through send, which encrypts once
 * aesStarted is set, and onMessage decrypts incoming text under the same flag; both derive their
 * key from the server's currentRequest key. Incoming messages advance sequenceReceived, and each
 * "result" reply, chosen by that count, triggers the next step: an empty eval, the startaes
 * command, the form detection script, and finally login or checkout. The last step reads
 * server.currentRequest, so it must be set before a page reaches that step.
 */
package com.ixvafen.autofiller;

import com.bugsense.trace.BugSenseHandler;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixvafen.api.v0.crypto.CommonCryptoUtils;
import com.ixvafen.api.v0.crypto.lowlevel.SJCLCryptoUtils;
import com.ixvafen.api.v0.utils.json.JsonUtils;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.model.request.CheckoutRequest;
import com.ixvafen.passwordbox.model.request.LoginRequest;
import com.ixvafen.passwordbox.model.wallet.CheckoutItem;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;

import org.java_websocket.WebSocket;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

class OverlayWebSocketServer$OverlayWebSocketClient {
    /**
     * Set on the third result reply; from then on, messages in both directions are encrypted.
     */
    boolean aesStarted;
    /**
     * Count of incoming messages whose JSON parsed, including a version message; it selects the
     * next step in onMessage.
     */
    int sequenceReceived;
    /**
     * Count of messages passed to socket.send; nothing in this class reads it.
     */
    int sequenceSent;
    WebSocket socket;
    final OverlayWebSocketServer server;
    String origin;
    /**
     * Parsed from the Origin header; stays null when the header is missing or empty.
     */
    URI originUrl;

    public OverlayWebSocketServer$OverlayWebSocketClient(OverlayWebSocketServer server2, WebSocket conn, String origin1) {
        super();
        this.server = server2;
        this.socket = conn;
        this.origin = origin1;
        if (this.origin != null && !this.origin.isEmpty()) {
            this.originUrl = URI.create(this.origin);
        }

    }

    /**
     * Wraps a script in a message with command eval and the script as data; if the JSON write
     * fails, the connection is closed instead of a partial message being sent.
     */
    final void injectJS(String data) {
        try {
            JsonFactory jsonFactory = new JsonFactory();
            StringWriter sw = new StringWriter();
            JsonGenerator generator = jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("command", "eval");
            generator.writeStringField("data", data);
            generator.writeEndObject();
            generator.close();
            this.send(sw.getBuffer().toString());
        } catch (IOException e) {
            this.socket.close();
        }
    }

    /**
     * Tells the page to switch to encryption; it is sent before aesStarted is set, so this message
     * itself travels unencrypted.
     */
    private void startAES() throws IOException {
        JsonFactory jsonFactory = new JsonFactory();
        StringWriter sw = new StringWriter();
        JsonGenerator generator = jsonFactory.createGenerator(sw);
        generator.writeStartObject();
        generator.writeStringField("command", "startaes");
        generator.writeStringField("data", "");
        generator.writeEndObject();
        generator.close();
        this.send(sw.getBuffer().toString());
    }

    public void onMessage(String message) {
        if (this.aesStarted) {
            JsonObject jdata = (JsonObject) JsonUtils.createJsonParser().parse(message);
            if (jdata.has("adata")) {
                // The adata field is dropped before decryption; the salt, iter and ks fields that
                // remain set the key derivation for this message.
                jdata.remove("adata");
            }

            // Holds the received text until decryption replaces it
            String tmpdata = message;

            try {
                // The key comes from the current request's key plus the salt, iteration count and
                // key size that the sender put in the message.
                byte[] keyBytes = SJCLCryptoUtils.deriveContentEncryptionKeyFromPassword(server.currentRequest.getKey(), Hex.decode(Hex.toHexString(Base64.decode(jdata.get("salt").getAsString()))), jdata.get("iter").getAsInt(), jdata.get("ks").getAsInt());
                keyBytes = Hex.decode(Hex.toHexString(keyBytes));
                tmpdata = SJCLCryptoUtils.decryptFromJSONObjectUsingDerivedKey(jdata, keyBytes);
            } catch (InvalidCipherTextException e) {
                PBLog.exceptionCaught();
                tmpdata = null;
            } finally {
                // A null or empty result, whether from bad cipher text or an empty payload, closes
                // the connection and posts DecryptionErrorToast through ThreadUtil.post2.
                if (tmpdata == null || tmpdata.isEmpty()) {
                    PBLog.failure();
                    ThreadUtil.post2(new OverlayWebSocketServer$OverlayWebSocketClient$DecryptionErrorToast(this));
                    this.socket.close();
                }
            }

            if (tmpdata == null || tmpdata.isEmpty()) {
                // Nothing left to handle once decryption failed
                return;
            }

            // The decrypted text replaces the message, so the command handling below reads the
            // same JSON shape as before encryption.
            message = tmpdata;
        }

        String receivedCommand = null;

        String data = null;
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = null;
        try {
            rootNode = objectMapper.readTree(message);
            receivedCommand = rootNode.get("command").asText();
            JsonNode fieldDataNode = rootNode.get("data");
            // A missing data field becomes an empty string.
            data = fieldDataNode != null ? fieldDataNode.asText() : "";

            if (receivedCommand.equals("version")) {
                // Only version 1 is answered, with the SJCL script; any other version gets no
                // reply but still advances the counter.
                int version = Integer.parseInt(data);
                if (version == 1) {
                    injectJS(this.server.sjclFile);
                }
            } else if (receivedCommand.equals("result")) {
                // The count does not yet include the current message, so after a single version
                // message the first result reply is handled as case 1.
                switch (this.sequenceReceived) {
                    case 1:
                        this.injectJS("");
                        break;
                    case 2:
                        this.startAES();
                        break;
                    case 3:
                        // The flag is set before injectJS runs, so the detection script is the
                        // first message sent encrypted.
                        this.aesStarted = true;
                        this.injectJS(this.server.fdetectFile);
                        break;
                    case 4:
                        // If the request is of any other type, or there is none, nothing is sent
                        // at this step.
                        if (this.server.currentRequest instanceof LoginRequest) {
                            this.doLogin((LoginRequest) (this.server.currentRequest));
                        } else if (this.server.currentRequest instanceof CheckoutRequest) {
                            this.doCheckout((CheckoutRequest) (this.server.currentRequest));
                        }
                    default:
                        break;

                }
            }

            // Incremented for every parsed message, whatever its command; a parse failure leaves
            // the count unchanged.
            this.sequenceReceived++;
        } catch (IOException e) {
            PBLog.logException(e);
        }
    }

    private void doLogin(LoginRequest req) {
        // Ask CredentialProvider for item and activate autologin
        AssetWrapper appToRun = req.getAsset();

        if (appToRun != null) {
            BugSenseHandler.leaveBreadcrumb("OverlayWebSocketServer.doLogin()");

            // Decrypting the password is handed to the credential provider, together with a
            // LoginPasswordCallback built from this client and the asset.
            server.credentialProvider.decryptPassword(appToRun, new OverlayWebSocketServer$OverlayWebSocketClient$LoginPasswordCallback(this, appToRun));
        } else {
            PBLog.error();
        }
    }

    private void doCheckout(CheckoutRequest req) {
        // Activate autofill
        CheckoutItem appToRun = req.getCheckoutItem();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("dd/MM/yyyy");
        Gson gson = builder.create();
        String item = "";

        if (appToRun != null) {
            // Backslashes are escaped first and double quotes second, so the JSON fits inside a
            // double-quoted string; in the reverse order, the backslashes added before quotes
            // would be doubled. Example: {"a":"b"} becomes {\"a\":\"b\"}.
            item = gson.toJson(appToRun).replace("\\", "\\\\").replace("\"", "\\\"");
            PBLog.debug();
        }

        // With no checkout item, the placeholder is replaced by an empty string.
        String checkout = this.server.injectCheckoutFile.replace("%%CHECKOUTITEM%%", item);
        this.injectJS(checkout);
    }

    // Once AES has started, outgoing messages are encrypted
    private void send(String data) {
        if (aesStarted) {
            try {
                byte[] iv;
                byte[] salt;

                // Each outgoing message gets a fresh 8-byte salt and a 16-byte IV, and its key
                // uses the server's ITERATION_COUNT and OUTPUT_KEY_SIZE_IN_BITS; on the incoming
                // side, onMessage reads these parameters from the salt, iter and ks fields.
                salt = CommonCryptoUtils.generateRandomBytes(8);
                iv = CommonCryptoUtils.generateRandomBytes(16);
                salt = Hex.decode(Hex.toHexString(salt));

                byte[] keyBytes = SJCLCryptoUtils.deriveContentEncryptionKeyFromPassword(server.currentRequest.getKey(), salt, OverlayWebSocketServer.ITERATION_COUNT, OverlayWebSocketServer.OUTPUT_KEY_SIZE_IN_BITS);
                keyBytes = Hex.decode(Hex.toHexString(keyBytes));
                byte[] ivBytes = Hex.decode(Hex.toHexString(iv));

                JsonObject encryptedObject = SJCLCryptoUtils.encryptToJSONObjectUsingDerivedKey(data, null, salt, keyBytes, ivBytes);
                // The text of the encrypted JSON object is what gets sent.
                data = encryptedObject.toString();
                PBLog.debug();
            } catch (InvalidCipherTextException e) {
                PBLog.exceptionCaught();
            }
        }

        socket.send(data);
        sequenceSent++;
    }
}
