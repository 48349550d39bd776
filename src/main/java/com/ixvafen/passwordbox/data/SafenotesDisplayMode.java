/*
 * Holds one mode value, starting at GRID, read and replaced through a getter and setter; no
 * injectable constructor is declared.
 */
package com.ixvafen.passwordbox.data;

import com.ixvafen.passwordbox.ui.browser.ModeSwitchView$Mode;

import javax.inject.Singleton;

@Singleton
public class SafenotesDisplayMode {

    private ModeSwitchView$Mode mode = ModeSwitchView$Mode.GRID;

    public ModeSwitchView$Mode getMode() {
        return mode;
    }

    public void setMode(ModeSwitchView$Mode mode) {
        this.mode = mode;
    }
}
