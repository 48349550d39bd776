/*
 * Asks the background page to release its tab lock by sending a "resetTabLock" message with an
 * empty parameter map through the bridge, from the foreground sender; the reply is only logged.
 */
package com.ixvafen.passwordbox.api.jsbridge;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.tools.PBLog;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * TabLockService through the background page (message "resetTabLock", no parameters).
 */
@Singleton
public class TabLockBridge extends BaseBridge implements TabLockService {

    @Inject
    public TabLockBridge(PasswordBoxApplicationSupport support) {
        super(support);
    }

    @Override
    public void resetTabLock() {
        // The callback is built from parentKey and the "onResetTabLock" name; the caller gets no
        // outcome, because resetTabLock returns void and the callback only logs.
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("resetTabLock", new HashMap<String, Object>()), bridge.getFgSender(),
                new SimpleAbstractCallback(parentKey, "onResetTabLock") {
                    @Override
                    public void executeCallback(String data) {
                        // The result is ignored.
                        PBLog.d();
                    }
                });
    }
}
