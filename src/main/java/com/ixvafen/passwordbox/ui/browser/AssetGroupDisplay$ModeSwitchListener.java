package com.ixvafen.passwordbox.ui.browser;

/**
 * Reacts to the mode switch by storing the new mode, showing the matching views and refreshing the
 * status line. It then passes the change on to the display's optional modeChangeListener.
 */
public class AssetGroupDisplay$ModeSwitchListener implements ModeSwitchView$OnModeChangeListener {
    final AssetGroupDisplay display;

    public AssetGroupDisplay$ModeSwitchListener(AssetGroupDisplay display) {
        this.display = display;
    }

    @Override
    public final void onModeChanged(ModeSwitchView modeSwitchView, ModeSwitchView$Mode mode) {
        // The mode must be stored before updateSessionState runs, because that method reads it
        // back from displayMode to choose the status text.
        this.display.displayMode.setMode(mode);
        this.display.applyMode(mode);
        this.display.updateSessionState();
        if (this.display.modeChangeListener != null)
            this.display.modeChangeListener.onModeChanged(modeSwitchView, mode);
    }
}
