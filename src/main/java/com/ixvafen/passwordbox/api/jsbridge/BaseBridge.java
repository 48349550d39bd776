package com.ixvafen.passwordbox.api.jsbridge;

import android.content.Context;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;

import java.util.UUID;

import javax.inject.Inject;

/**
 * Base of the sections of the JavaScript bridge. The constructor injects the object from the
 * application's graph, so the injected fields of a subclass (and the bridge) are set when the
 * subclass constructor body runs, also for a bridge made with new. Each instance has its own parent
 * key, under which its pending callbacks are registered.
 */
public abstract class BaseBridge {

    @Inject
    protected JavascriptBridgeImpl bridge;

    protected final String parentKey;
    protected final Context context;

    protected BaseBridge(PasswordBoxApplicationSupport support) {
        context = support.getApplicationContext();
        parentKey = getClass().getSimpleName() + "_" + UUID.randomUUID().toString();
        support.getObjectGraph().inject(this);
    }

    /**
     * Drops the pending callbacks of this bridge, so replies that arrive later are ignored.
     */
    public void unregisterCallbacks() {
        bridge.removeCallbacksForParent(parentKey);
    }
}
