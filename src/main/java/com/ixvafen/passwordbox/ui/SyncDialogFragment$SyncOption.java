/*
 * Chooses the dialog layout: REWARDS or the standard portrait one.
 */
package com.ixvafen.passwordbox.ui;

public enum SyncDialogFragment$SyncOption {
    REWARDS,
    STANDARD
}
