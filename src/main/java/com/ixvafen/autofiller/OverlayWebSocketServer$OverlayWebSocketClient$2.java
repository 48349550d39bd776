package com.ixvafen.autofiller;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.keyboard.CredentialProviderInterface$DecryptedItemCallback;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;

class OverlayWebSocketServer$OverlayWebSocketClient$2 implements CredentialProviderInterface$DecryptedItemCallback {
    final OverlayWebSocketServer$OverlayWebSocketClient client;
    final AssetWrapper assetWrapper;

    OverlayWebSocketServer$OverlayWebSocketClient$2(OverlayWebSocketServer$OverlayWebSocketClient client, AssetWrapper assetWrapper1) {
        this.client = client;
        this.assetWrapper = assetWrapper1;
    }

    @Override
    public void decryptedValue(String result) {
        if (result != null) {
            /* Escaped the backslashes and quotes so they don't screw up the JS eval() later */

            String userName = assetWrapper.asset.login.replace("\\", "\\\\").replace("\"", "\\\"");
            String password = result.replace("\\", "\\\\").replace("\"", "\\\"");

            String login = client.server.injectLoginFile.replace("%%USERNAME%%", userName).replace("%%PASSWORD%%", password);
            client.injectJS(login);
        } else {
            PBLog.error();
            ThreadUtil.post2(new OverlayWebSocketServer$OverlayWebSocketClient$2$1(this));
        }
    }
}
