package com.ixvafen.autofiller;

import android.widget.Toast;

class OverlayWebSocketServer$1 implements Runnable {
    final OverlayWebSocketServer server;

    OverlayWebSocketServer$1(OverlayWebSocketServer param1) {
        server = param1;
    }

    @Override
    public void run() {
        Toast.makeText(server.context, 2131624236, 1).show();
    }
}
