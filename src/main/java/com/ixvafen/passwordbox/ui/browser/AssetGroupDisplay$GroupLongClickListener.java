package com.ixvafen.passwordbox.ui.browser;

import android.view.View;
import android.widget.AdapterView;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;

/**
 * Gives a long press in the group grid the same routing as a tap: the extra entry goes to
 * onExtraItemSelected and any other item goes to onGroupSelected.
 */
public class AssetGroupDisplay$GroupLongClickListener implements AdapterView.OnItemLongClickListener {
    final AssetGroupDisplay display;
    final AssetGroupDisplay$DrawerListener listener;

    public AssetGroupDisplay$GroupLongClickListener(AssetGroupDisplay display, AssetGroupDisplay$DrawerListener listener) {
        this.display = display;
        this.listener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AssetGroup group = (AssetGroup) this.display.groupGrid.getAdapter().getItem(position);
        // Returns true only when a listener took the event. Without a listener the long press is
        // left unconsumed for the framework to handle.
        boolean handled;
        if (this.listener != null) {
            handled = true;
            if (id == AssetGroupAdapter.extraItemId) {
                this.listener.onExtraItemSelected();
            } else {
                this.listener.onGroupSelected(group);
            }
        } else {
            handled = false;
        }
        return handled;
    }
}
