/*
 * Feeds a list-backed adapter view with one row per AssetWrapper, binding the wrapped asset's name
 * and login into a list_item_account row. Count, items and ids all read the held list directly, so
 * the rows follow whatever that list holds when the view asks.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;

import java.util.List;

/**
 * Rows of the account picker: one per account of a site, showing its name and username.
 */
public class AccountsAdapter extends BaseAdapter {
    /**
     * Kept as the caller's own list, since the constructor assigns it without copying; later
     * changes to it show up once the adapter view refreshes.
     */
    private final List<AssetWrapper> accounts;
    private final LayoutInflater inflater;

    public AccountsAdapter(List<AssetWrapper> accounts, Context context) {
        this.accounts = accounts;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches the same account only while the list
        // order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound instead of inflated again; attachToRoot false gives the row
        // the parent's layout params without adding it to the parent, which the adapter view does
        // itself.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_account, parent, false);
        AssetWrapper account = accounts.get(position);
        ((TextView) view.findViewById(R.id.account_item_name)).setText(account.asset.name);
        ((TextView) view.findViewById(R.id.account_item_login)).setText(account.asset.login);
        return view;
    }
}
