/*
 * Click listener for the drawer's close button: each click calls closeDrawer, which hides the
 * button and closes the pane.
 */
package com.ixvafen.passwordbox.ui;

import android.view.View;

class SlidingNavigationDrawer$CloseClickListener implements View.OnClickListener {
    final SlidingNavigationDrawer drawer;

    SlidingNavigationDrawer$CloseClickListener(SlidingNavigationDrawer slidingNavigationDrawer) {
        drawer = slidingNavigationDrawer;
    }

    @Override
    public void onClick(View view) {
        drawer.closeDrawer();
    }
}
