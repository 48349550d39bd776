package com.ixvafen.autofiller;

import android.widget.Toast;
import com.ixvafen.passwordbox.R;

class OverlayWebSocketServer$OverlayWebSocketClient$1 implements Runnable {
    final OverlayWebSocketServer$OverlayWebSocketClient client;

    OverlayWebSocketServer$OverlayWebSocketClient$1(OverlayWebSocketServer$OverlayWebSocketClient param1) {
        client = param1;
    }

    @Override
    public void run() {
        Toast.makeText(client.server.context, R.string.overlay_websocket_error, Toast.LENGTH_LONG).show();
    }
}
