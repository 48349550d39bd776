package com.ixvafen.passwordbox.ui.browser;

import android.view.MotionEvent;
import android.view.View;

public class TabsAdapter$4 implements View.OnTouchListener {
    final TabsAdapter tabsAdapter;

    public TabsAdapter$4(TabsAdapter tabsAdapter) {
        this.tabsAdapter = tabsAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
