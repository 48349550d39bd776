/*
 * Gives a view focus when it is pressed or released, without consuming the touch, so the view
 * still handles the gesture as usual.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.view.MotionEvent;
import android.view.View;

public class TabsAdapter$FocusOnTouchListener implements View.OnTouchListener {
    final TabsAdapter tabsAdapter;

    public TabsAdapter$FocusOnTouchListener(TabsAdapter tabsAdapter) {
        this.tabsAdapter = tabsAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent keyEvent) {
        switch (keyEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // When the press already gained focus, the release skips a second request.
                if(!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        return false;
    }

}
