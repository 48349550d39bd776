/*
 * Drawer modes: PARTIALLY_CLOSEABLE shows the close button on open; NOT_CLOSEABLE does not.
 */
package com.ixvafen.passwordbox.ui;

public enum SlidingNavigationDrawer$CloseableState {
    PARTIALLY_CLOSEABLE,
    NOT_CLOSEABLE
}
