package com.ixvafen.autofiller;

import android.widget.Toast;

class OverlayWebSocketServer$OverlayWebSocketClient$1 implements Runnable {
    final OverlayWebSocketServer$OverlayWebSocketClient client;

    OverlayWebSocketServer$OverlayWebSocketClient$1(OverlayWebSocketServer$OverlayWebSocketClient param1) {
        client = param1;
    }

    @Override
    public void run() {
        Toast.makeText(client.server.context, 2131624236, 1).show();
    }
}
