/*
 * Allowed swipe direction: LEFT rejects rightward moves, RIGHT rejects leftward moves, BOTH
 * rejects neither.
 */
package com.ixvafen.passwordbox.ui;

public enum SwipeDismissListViewTouchListener$SwipeDirection {
    LEFT,
    RIGHT,
    BOTH
}
