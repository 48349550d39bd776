/*
 * Runnable that LoginPasswordCallback posts through ThreadUtil.post2 when the decrypted value is
 * null. It walks callback, client and server to reach the context, then shows
 * overlay_websocket_error as a long toast.
 */
package com.ixvafen.autofiller;

import android.widget.Toast;
import com.ixvafen.passwordbox.R;

class OverlayWebSocketServer$OverlayWebSocketClient$LoginPasswordCallback$ErrorToast implements Runnable {
    final OverlayWebSocketServer$OverlayWebSocketClient$LoginPasswordCallback callback;

    OverlayWebSocketServer$OverlayWebSocketClient$LoginPasswordCallback$ErrorToast(OverlayWebSocketServer$OverlayWebSocketClient$LoginPasswordCallback passwordCallback) {
        callback = passwordCallback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.client.server.context, R.string.overlay_websocket_error, Toast.LENGTH_LONG).show();
    }
}
