/*
 * Takes the decrypted password of one asset and builds the login script for the overlay client.
 * The asset's login and the password go into the server's injectLoginFile template, which is
 * handed to client.injectJS. A null result instead logs an error and posts an error toast.
 */
package com.ixvafen.autofiller;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.keyboard.CredentialProviderInterface$DecryptedItemCallback;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;

class OverlayWebSocketServer$OverlayWebSocketClient$LoginPasswordCallback implements CredentialProviderInterface$DecryptedItemCallback {
    final OverlayWebSocketServer$OverlayWebSocketClient client;
    final AssetWrapper assetWrapper;

    OverlayWebSocketServer$OverlayWebSocketClient$LoginPasswordCallback(OverlayWebSocketServer$OverlayWebSocketClient client, AssetWrapper assetWrapper) {
        this.client = client;
        this.assetWrapper = assetWrapper;
    }

    @Override
    public void decryptedValue(String result) {
        if (result != null) {
            /* Escaped the backslashes and quotes so they don't screw up the JS eval() later */

            String userName = assetWrapper.asset.login.replace("\\", "\\\\").replace("\"", "\\\"");
            // Backslashes are doubled before quotes are escaped; in the other order, the backslash
            // added before a quote would be doubled too. Example: a"b\c becomes a\"b\\c.
            String password = result.replace("\\", "\\\\").replace("\"", "\\\"");

            // String.replace swaps every literal occurrence of each placeholder, with no regex.
            String login = client.server.injectLoginFile.replace("%%USERNAME%%", userName).replace("%%PASSWORD%%", password);
            client.injectJS(login);
        } else {
            PBLog.error();
            // The toast is shown by a posted runnable rather than from this callback's thread.
            ThreadUtil.post2(new OverlayWebSocketServer$OverlayWebSocketClient$LoginPasswordCallback$ErrorToast(this));
        }
    }
}
