package com.ixvafen.passwordbox.ui;

/**
 * Follows the drawer of a DrawerLayout: its position while it moves (0 closed, 1 open) and its
 * arrival fully open or fully closed.
 */
public interface DrawerLayout$DrawerListener {
    void onDrawerSlide(float slideOffset);

    void onDrawerOpened();

    void onDrawerClosed();
}
