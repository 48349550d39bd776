/*
 * Runs a WebSocket server on the loopback address that page scripts connect to for login and
 * checkout autofill. The constructor loads six scripts from assets and fails if any of them is
 * missing. getBookmarkletForLogin or getBookmarkletForCheckout stores the request in
 * currentRequest and returns the connection script with that request's key filled in. onOpen puts
 * one client object per connection in the clients map, onMessage hands each text message to that
 * client, and onClose removes it. Clients read currentRequest and the loaded scripts from this one
 * shared instance, so a new bookmarklet request changes the key for every open connection.
 */
package com.ixvafen.autofiller;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.keyboard.CredentialProviderInterface;
import com.ixvafen.passwordbox.model.request.CheckoutRequest;
import com.ixvafen.passwordbox.model.request.LoginRequest;
import com.ixvafen.passwordbox.model.request.PendingRequest;
import com.ixvafen.passwordbox.model.wallet.CheckoutItem;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.ixvafen.toolbox.GeneralContextTools;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

@Singleton
public class OverlayWebSocketServer extends WebSocketServer {
    private static final String TAG = "PBOXWS";
    /**
     * Key derivation parameters for outgoing encrypted messages: 256-bit keys from 1000
     * iterations.
     */
    public static final int OUTPUT_KEY_SIZE_IN_BITS = 256;
    public static final int ITERATION_COUNT = 1000;
    @Inject
    CredentialProviderInterface credentialProvider;
    Context context;
    String sjclFile;
    String jqueryFile;
    String fdetectFile;
    String injectLoginFile;
    String injectCheckoutFile;
    String pbSocketFile;
    /**
     * Shared by all connections and replaced by each getBookmarklet call.
     */
    PendingRequest currentRequest;
    /**
     * One client per open connection, keyed by its socket.
     */
    Map<WebSocket, OverlayWebSocketServer$OverlayWebSocketClient> clients;

    public String getBookmarkletForLogin(AssetWrapper wrapper) {
        currentRequest = new LoginRequest(wrapper);
        // Puts the request key into the %%KEY%% placeholder of the connection script and appends
        // //.
        String result = pbSocketFile.replace("%%KEY%%", currentRequest.getKey()) + "//";

        PBLog.debug();
        return result;
    }

    public String getBookmarkletForCheckout(CreditCardItem item, IdentityItem billingAddressItem) {
        // The CheckoutItem is built from the context, the card and the billing address.
        currentRequest = new CheckoutRequest(new CheckoutItem(context, item, billingAddressItem));
        String result = pbSocketFile.replace("%%KEY%%", currentRequest.getKey()) + "//";

        return result;
    }

    @Inject
    public OverlayWebSocketServer(Context context) {
        // Listens only on the loopback interface, at a fixed port.
        super(new InetSocketAddress("127.0.0.1", 51552));
        this.context = context;

        this.clients = new HashMap<WebSocket, OverlayWebSocketServer$OverlayWebSocketClient>();

        sjclFile = GeneralContextTools.readAssetFile(context, "bookmarklet/sjcl.js");
        jqueryFile = GeneralContextTools.readAssetFile(context, "bookmarklet/jquery.js");
        fdetectFile = GeneralContextTools.readAssetFile(context, "bookmarklet/fdetect.js");
        injectLoginFile = GeneralContextTools.readAssetFile(context, "bookmarklet/inject_login.js");
        injectCheckoutFile = GeneralContextTools.readAssetFile(context, "bookmarklet/inject_checkout.js");
        pbSocketFile = GeneralContextTools.readAssetFile(context, "bookmarklet/pbsocket.js");

        String strError = null;
        // Only the first missing script is reported.
        if (sjclFile == null) strError = "OverlayWebSocketServer sjclFile file load fail";
        else if (jqueryFile == null) strError = "OverlayWebSocketServer jqueryFile file load fail";
        else if (fdetectFile == null) strError = "OverlayWebSocketServer fdetectFile file load fail";
        else if (injectLoginFile == null) strError = "OverlayWebSocketServer injectLoginFile file load fail";
        else if (injectCheckoutFile == null) strError = "OverlayWebSocketServer injectCheckoutFile file load fail";
        else if (pbSocketFile == null) strError = "OverlayWebSocketServer pbSocketFile file load fail";

        if (strError != null) {
            BugSenseHandler.sendEvent(strError);
            PBLog.error();
            // Construction fails with WebsocketNotConnectedException, so no server object is
            // created unless all six scripts loaded.
            throw new WebsocketNotConnectedException();
        }
    }

    @Override
    public void start() {
        try {
            // An IllegalStateException from the base start is logged and reported instead of
            // propagating.
            super.start();
        } catch (IllegalStateException e) {
            PBLog.error();
            BugSenseHandler.sendException(e);
        }
    }

    /**
     * super.selectorthread is a private member whose initialisation
     * can be checked.
     */
    public boolean isRunning() {
        // Defaults to true, so a reflection failure reports the server as running.
        boolean isRunning = true;
        try {
            Field f = WebSocketServer.class.getDeclaredField("selectorthread");
            if (f != null) {
                f.setAccessible(true);
                // A null selector thread is read as the server not having started.
                if (f.get(this) == null) {
                    isRunning = false;
                }
            }
        } catch (IllegalAccessException e) {
            PBLog.exceptionCaught();
            BugSenseHandler.sendException(e);
        } catch (NoSuchFieldException e) {
            PBLog.exceptionCaught();
            BugSenseHandler.sendException(e);
        }
        return isRunning;
    }

    @Override
    public void stop() throws IOException, InterruptedException {
        super.stop();
    }

    @Override
    public void stop(int timeout) throws IOException, InterruptedException {
        super.stop(timeout);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        new StringBuilder("onOpen, origin=").append(handshake.getFieldValue("Origin"));
        PBLog.info();
        // The Origin header, which may be null, becomes the client's origin.
        OverlayWebSocketServer$OverlayWebSocketClient client = new OverlayWebSocketServer$OverlayWebSocketClient(this, conn, handshake.getFieldValue("Origin"));
        // Each new connection pushes a browser login attempt event carrying the parse-URL string.
        AutoFillerServiceHelper.pushBrowserLoginAttemptEvent(context, context.getString(R.string.pb_autofiller_parse_browser_url));
        clients.put(conn, client);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.remove(conn);
        new StringBuilder("onClose ").append(code).append(" ").append(reason).append(remote);
        PBLog.info();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // Each message is routed to the client that onOpen registered for its socket.
        OverlayWebSocketServer$OverlayWebSocketClient client = clients.get(conn);
        client.onMessage(message);

        new StringBuilder("onMessage[").append(client.originUrl.getHost()).append("] ").append(message);
        PBLog.info();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        PBLog.warn();
        // The error is logged and an ErrorToast is posted through ThreadUtil.post2; the
        // connection's client is not removed here.
        ThreadUtil.post2(new OverlayWebSocketServer$ErrorToast(this));
    }
}
