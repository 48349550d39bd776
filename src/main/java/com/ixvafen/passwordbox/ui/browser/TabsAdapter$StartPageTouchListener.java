/*
 * Start page touch listener that never consumes a touch: returning false leaves each event to the
 * view's own handling.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.view.MotionEvent;
import android.view.View;

public class TabsAdapter$StartPageTouchListener implements View.OnTouchListener {
    final TabsAdapter tabsAdapter;

    public TabsAdapter$StartPageTouchListener(TabsAdapter tabsAdapter) {
        this.tabsAdapter = tabsAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
