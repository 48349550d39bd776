package com.ixvafen.passwordbox.ui.browser;

import android.view.View;
import android.widget.AdapterView;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;

/**
 * Routes taps in the asset list to the drawer listener. The row whose id equals
 * AssetListViewAdapter.dummyId triggers onExtraItemSelected; any other row is wrapped in a new
 * single-asset AssetGroup and passed to onGroupSelected. Without a listener nothing happens.
 */
public class AssetGroupDisplay$AssetListClickListener implements AdapterView.OnItemClickListener {
    final AssetGroupDisplay display;
    final AssetGroupDisplay$DrawerListener listener;

    public AssetGroupDisplay$AssetListClickListener(AssetGroupDisplay display, AssetGroupDisplay$DrawerListener listener) {
        this.display = display;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.listener != null) {
            if (id == AssetListViewAdapter.dummyId) {
                this.listener.onExtraItemSelected();
            } else {
                AssetGroup group = new AssetGroup();
                // The asset is looked up by position through the display's assetAdapter, not
                // through the parent argument.
                group.add(this.display.assetAdapter.getAsset(position));
                this.listener.onGroupSelected(group);
            }

        }
    }
}
