package com.ixvafen.passwordbox.api;

/**
 * Told once the content of a login (assets and secured items) has been loaded, or the load timed
 * out.
 */
public interface ContentLoader$ContentLoaderListener {

    /**
     * @param hasFinished true when both kinds of content arrived, false on timeout
     */
    void onContentLoaded(boolean hasFinished);
}
