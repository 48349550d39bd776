/*
 * Lists asset wrappers by their asset name so the user can pick between multiple accounts in the
 * overlay. Each row forwards a click, with the row view and its wrapper, to the listener given at
 * construction.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;

import java.util.List;
import com.ixvafen.passwordbox.R;

public class OverlayMultiAccountAdapter extends BaseAdapter {

    private List<AssetWrapper> assetWrappers;
    private Context context;
    AccountSelectedListener accountSelectedListener;

    public interface AccountSelectedListener {
        public void onAccountSelected(View v, AssetWrapper ais);
    }

    public OverlayMultiAccountAdapter(List<AssetWrapper> assetWrappers, Context context, AccountSelectedListener accountSelectedListener) {
        this.assetWrappers = assetWrappers;
        this.context = context;
        this.accountSelectedListener = accountSelectedListener;
    }

    @Override
    public int getCount() {
        return assetWrappers.size();
    }

    @Override
    public AssetWrapper getItem(int position) {
        return assetWrappers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, on the assumption that it was inflated from the same
        // row layout; only the label is rewritten.
        RelativeLayout layout = (RelativeLayout) convertView;
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout) inflater.inflate(R.layout.overlay_multi_account_line, null);
        }

        final AssetWrapper item = getItem(position);
        ((TextView) layout.findViewById(R.id.overlayMultiAccountLabel)).setText(item.asset.name);
        // A new listener is set on every bind and captures this position's item, so a recycled row
        // reports its current asset rather than an earlier one.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountSelectedListener.onAccountSelected(v, item);

            }
        });

        return layout;
    }
}
