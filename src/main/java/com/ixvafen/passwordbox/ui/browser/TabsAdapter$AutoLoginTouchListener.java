/*
 * Auto-login touch listener that consumes nothing: returning false leaves every touch to the
 * view's own handling.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.view.MotionEvent;
import android.view.View;

public class TabsAdapter$AutoLoginTouchListener implements View.OnTouchListener {
    final TabsAdapter tabsAdapter;

    public TabsAdapter$AutoLoginTouchListener(TabsAdapter tabsAdapter) {
        this.tabsAdapter = tabsAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
