/*
 * Builds and shows a non-cancelable dialog that lists the accounts of one AssetGroup. The layout
 * is inflated by hand. IonToolkit loads its header image from the group label, with a placeholder
 * as fallback. An AccountsAdapter over a copy of the group's wrappers fills the list. Item clicks
 * go to a click listener that holds the caller's callback, the adapter and the dialog, and the
 * close button dismisses the dialog.
 */
package com.ixvafen.passwordbox.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.ui.browser.AccountsAdapter;
import com.ixvafen.passwordbox.ui.image.IonToolkit;

import java.util.ArrayList;

public class AccountSelectionHelper {
    public static void showAccountSelector(Context context, AssetGroup assetGroup, String title, AccountSelectionHelper$OnAccountSelectedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_account_selection, null);
        ImageView backgroundView = (ImageView) view.findViewById(R.id.account_selection_image);
        // When loadImage reports false, the placeholder drawable is set so the image view is not
        // left without content.
        if (!IonToolkit.loadImage(backgroundView, assetGroup.label)) {
            backgroundView.setImageResource(R.drawable.ic_logo_placeholder);
        }

        final AlertDialog dialog = builder.create();
        // setCancelable(false) blocks the Back key, so the dialog closes through the close button
        // or through code.
        dialog.setCancelable(false);
        ListView listView = (ListView) view.findViewById(R.id.account_selection_list);
        TextView textView = (TextView) view.findViewById(R.id.account_selection_title);
        textView.setText(title);
        // Wrapping the group's wrappers in a new ArrayList gives the adapter its own list rather
        // than the group's collection.
        AccountsAdapter adapter = new AccountsAdapter(new ArrayList<>(assetGroup.wrappers), context);

        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(new AccountSelectionHelper$AccountClickListener(listener, adapter, dialog));
        Button button = (Button) view.findViewById(R.id.account_selection_close);
        button.setOnClickListener(new AccountSelectionHelper$CloseClickListener(dialog));
        dialog.setView(view);
        dialog.show();
    }
}
