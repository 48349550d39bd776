package com.ixvafen.passwordbox.api.jsbridge;

/**
 * Lock that the background page keeps on the browser tab while it works on it (auto-login).
 */
public interface TabLockService {

    /**
     * Releases the lock, before the tab loads another page.
     */
    void resetTabLock();
}
