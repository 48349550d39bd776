package com.ixvafen.passwordbox.ui;

import android.view.View;

/**
 * Click handler for the close button. It closes the drawer with the usual animation.
 */
class SlidingNavigationDrawer$1 implements View.OnClickListener {
    final SlidingNavigationDrawer drawer;

    SlidingNavigationDrawer$1(SlidingNavigationDrawer slidingNavigationDrawer) {
        drawer = slidingNavigationDrawer;
    }

    @Override
    public void onClick(View view) {
        drawer.closeDrawer();
    }
}
