package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.api.jsbridge.AssetBridge;
import com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge;
import com.ixvafen.passwordbox.otto.event.DataLoadedEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Follows the loading of a login's content: the session manager starts the asset and secured item
 * loads, sets the listener and schedules the timeout; this loader, registered on the bus, counts
 * the DataLoadedEvent of each kind and tells the listener once both kinds have arrived (succeeded
 * or failed), or when the timeout fires first. The listener is told once per load.
 */
public class ContentLoader {

    /**
     * Set by the session manager for each load; cleared once it has been told.
     */
    public ContentLoader$ContentLoaderListener listener;
    /**
     * Number of content kinds loaded so far in the current load (at most 2).
     */
    public int loadedCount;
    public TimerTask timeoutTask;
    public final Timer timer = new Timer("ContentLoader", true);
    public final AssetBridge assetBridge;
    public final SecuredItemsBridge securedItemsBridge;
    private DataLoadedEvent.Type firstLoadedType;

    private ContentLoader(AssetBridge assetBridge, SecuredItemsBridge securedItemsBridge) {
        this.assetBridge = assetBridge;
        this.securedItemsBridge = securedItemsBridge;
    }

    public static ContentLoader create(AssetBridge assetBridge, SecuredItemsBridge securedItemsBridge) {
        return new ContentLoader(assetBridge, securedItemsBridge);
    }

    public synchronized void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        timer.purge();
    }

    @Subscribe
    public synchronized void handleDataLoadedEvent(DataLoadedEvent event) {
        if (listener == null) {
            // No load in progress: a later refresh of the content.
            return;
        }
        // A second event of the kind already counted (a refresh during the load) is not counted.
        if (loadedCount == 0 || event.type != firstLoadedType) {
            firstLoadedType = event.type;
            loadedCount++;
        }
        PBLog.d();
        if (loadedCount >= 2) {
            notifyListener(true);
        }
    }

    /**
     * Called on the timer thread by ContentLoader$TimeoutTask.
     */
    synchronized void onTimeout() {
        if (listener != null) {
            PBLog.warn();
            notifyListener(false);
        }
    }

    private void notifyListener(boolean hasFinished) {
        ContentLoader$ContentLoaderListener toNotify = listener;
        listener = null;
        cancelTimeout();
        toNotify.onContentLoaded(hasFinished);
    }
}
