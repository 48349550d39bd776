package com.ixvafen.autofiller;

import android.view.View;

class OverlayTutorialWindow$1 implements View.OnClickListener {
    final OverlayTutorialWindow window;
    final int id;

    OverlayTutorialWindow$1(OverlayTutorialWindow param1, int param2) {
        window = param1;
        id = param2;
    }

    @Override
    public void onClick(View view) {
        window.sharedPrefs.setOverlayTutorialState(1);
        window.close(id);
    }
}
