/*
 * Callbacks an asset list uses to request adding or removing an asset's bookmark, given a context.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.content.Context;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;

public interface BookmarkAssetAdapter$BookmarkAssetListener {
    void onBookmarkAdd(Context context, AssetWrapper asset);

    void onBookmarkRemove(Context context, AssetWrapper asset);
}
