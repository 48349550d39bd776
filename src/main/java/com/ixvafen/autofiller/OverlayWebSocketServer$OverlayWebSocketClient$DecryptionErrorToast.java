/*
 * Runnable that shows overlay_websocket_error as a long toast. It keeps the client only to reach
 * the context through client.server, and needs a looper thread, as Toast requires.
 */
package com.ixvafen.autofiller;

import android.widget.Toast;
import com.ixvafen.passwordbox.R;

class OverlayWebSocketServer$OverlayWebSocketClient$DecryptionErrorToast implements Runnable {
    final OverlayWebSocketServer$OverlayWebSocketClient client;

    OverlayWebSocketServer$OverlayWebSocketClient$DecryptionErrorToast(OverlayWebSocketServer$OverlayWebSocketClient webSocketClient) {
        client = webSocketClient;
    }

    @Override
    public void run() {
        Toast.makeText(client.server.context, R.string.overlay_websocket_error, Toast.LENGTH_LONG).show();
    }
}
