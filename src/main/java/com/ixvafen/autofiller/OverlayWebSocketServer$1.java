package com.ixvafen.autofiller;

import android.widget.Toast;
import com.ixvafen.passwordbox.R;

class OverlayWebSocketServer$1 implements Runnable {
    final OverlayWebSocketServer server;

    OverlayWebSocketServer$1(OverlayWebSocketServer param1) {
        server = param1;
    }

    @Override
    public void run() {
        Toast.makeText(server.context, R.string.overlay_websocket_error, Toast.LENGTH_LONG).show();
    }
}
