/*
 * A click listener that stores overlay tutorial state 1 in the window's shared preferences, then
 * closes the window whose id it was given at construction.
 */
package com.ixvafen.autofiller;

import android.view.View;

class OverlayTutorialWindow$CloseClickListener implements View.OnClickListener {
    final OverlayTutorialWindow window;
    final int id;

    OverlayTutorialWindow$CloseClickListener(OverlayTutorialWindow tutorialWindow, int windowId) {
        window = tutorialWindow;
        id = windowId;
    }

    @Override
    public void onClick(View view) {
        window.sharedPrefs.setOverlayTutorialState(1);
        window.close(id);
    }
}
