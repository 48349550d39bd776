/*
 * Runnable that shows overlay_websocket_error as a long toast using the server's context; Toast
 * needs a thread with a looper, so it runs wherever such a runnable is posted.
 */
package com.ixvafen.autofiller;

import android.widget.Toast;
import com.ixvafen.passwordbox.R;

class OverlayWebSocketServer$ErrorToast implements Runnable {
    final OverlayWebSocketServer server;

    OverlayWebSocketServer$ErrorToast(OverlayWebSocketServer overlayWebSocketServer) {
        server = overlayWebSocketServer;
    }

    @Override
    public void run() {
        Toast.makeText(server.context, R.string.overlay_websocket_error, Toast.LENGTH_LONG).show();
    }
}
