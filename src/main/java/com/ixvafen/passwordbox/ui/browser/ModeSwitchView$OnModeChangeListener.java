/*
 * Notified by ModeSwitchView only when its selected mode actually changes.
 */
package com.ixvafen.passwordbox.ui.browser;

public interface ModeSwitchView$OnModeChangeListener {
    void onModeChanged(ModeSwitchView modeSwitch, ModeSwitchView$Mode mode);
}
