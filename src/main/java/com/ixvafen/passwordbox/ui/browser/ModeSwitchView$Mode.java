/*
 * The two layouts the mode switch toggles between.
 */
package com.ixvafen.passwordbox.ui.browser;

public enum ModeSwitchView$Mode {
    GRID,
    LIST
}
