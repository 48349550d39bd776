package com.ixvafen.passwordbox.api;

import java.util.TimerTask;

/**
 * Fires when the content did not arrive in time.
 */
class ContentLoader$1 extends TimerTask {
    final ContentLoader loader;

    ContentLoader$1(ContentLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.onTimeout();
    }
}
