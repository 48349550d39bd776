package com.ixvafen.passwordbox.ui;

/**
 * Told when the sliding pane has settled fully open or fully closed.
 */
public interface SlidingPaneLayout$PanelSlideListener {
    void onPanelOpened();

    void onPanelClosed();
}
