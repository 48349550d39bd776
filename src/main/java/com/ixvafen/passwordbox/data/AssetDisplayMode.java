/*
 * Stores one display mode value, shared through injection as a singleton; it starts at GRID and
 * changes only through setMode, which stores whatever it is given.
 */
package com.ixvafen.passwordbox.data;

import com.ixvafen.passwordbox.ui.browser.ModeSwitchView$Mode;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetDisplayMode {

    private ModeSwitchView$Mode mode;

    @Inject
    public AssetDisplayMode() {
        mode = ModeSwitchView$Mode.GRID;
    }

    public ModeSwitchView$Mode getMode() {
        return mode;
    }

    public void setMode(ModeSwitchView$Mode mode) {
        this.mode = mode;
    }
}
