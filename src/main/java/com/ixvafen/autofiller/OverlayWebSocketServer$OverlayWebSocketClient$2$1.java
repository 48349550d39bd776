package com.ixvafen.autofiller;

import android.widget.Toast;
import com.ixvafen.passwordbox.R;

class OverlayWebSocketServer$OverlayWebSocketClient$2$1 implements Runnable {
    final OverlayWebSocketServer$OverlayWebSocketClient$2 callback;

    OverlayWebSocketServer$OverlayWebSocketClient$2$1(OverlayWebSocketServer$OverlayWebSocketClient$2 param1) {
        callback = param1;
    }

    @Override
    public void run() {
        Toast.makeText(callback.client.server.context, R.string.overlay_websocket_error, Toast.LENGTH_LONG).show();
    }
}
