/*
 * Direction label the swipe detector assigns to a recognized horizontal swipe.
 */
package com.ixvafen.passwordbox.ui.startpage;

public enum StartPageSwitchView$GestureOrientation {
    LEFT_TO_RIGHT, RIGHT_TO_LEFT
}
