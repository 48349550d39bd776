/*
 * Callback that takes a Context and an AssetWrapper; showAccountSelector hands it to the account
 * list's click listener.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;

public interface AccountSelectionHelper$OnAccountSelectedListener {
    void onAccountSelected(Context context, AssetWrapper assetWrapper);
}
