package com.ixvafen.passwordbox.ui.browser;

import android.view.View;
import android.widget.AdapterView;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;

/**
 * Handles taps in the group grid. The item whose id equals AssetGroupAdapter.extraItemId goes to
 * onExtraItemSelected, and any other item is sent to onGroupSelected.
 */
public class AssetGroupDisplay$GroupClickListener implements AdapterView.OnItemClickListener {
    final AssetGroupDisplay display;
    final AssetGroupDisplay$DrawerListener listener;

    public AssetGroupDisplay$GroupClickListener(AssetGroupDisplay display, AssetGroupDisplay$DrawerListener listener) {
        this.display = display;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read from the grid's current adapter. The cast also succeeds for the GROUP_OTHER entry,
        // because that sentinel sits in the adapter's AssetGroup list.
        AssetGroup group = (AssetGroup) this.display.groupGrid.getAdapter().getItem(position);
        if (this.listener != null)
            if (id == AssetGroupAdapter.extraItemId)
                this.listener.onExtraItemSelected();
            else
                this.listener.onGroupSelected(group);
    }
}
