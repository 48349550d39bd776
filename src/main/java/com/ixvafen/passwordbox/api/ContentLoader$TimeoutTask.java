package com.ixvafen.passwordbox.api;

import java.util.TimerTask;

/**
 * Fires when the content did not arrive in time.
 */
class ContentLoader$TimeoutTask extends TimerTask {
    final ContentLoader loader;

    ContentLoader$TimeoutTask(ContentLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.onTimeout();
    }
}
