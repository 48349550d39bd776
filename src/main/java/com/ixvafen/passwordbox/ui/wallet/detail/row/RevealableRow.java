/*
 * Contract for rows whose value can be masked or shown on demand.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

public interface RevealableRow
{
    void reveal();
    void hide();
    boolean isRevealed();
}
