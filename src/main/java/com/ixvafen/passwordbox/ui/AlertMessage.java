/*
 * Builds simple dialogs from one shared custom layout: a text message with a single button, or a
 * message above a list of strings. Each method inflates the layout, fills it, creates the
 * AlertDialog, attaches click listeners built with that dialog, and then sets the view and shows
 * it.
 */
package com.ixvafen.passwordbox.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import java.util.List;

public class AlertMessage {
    public static void showMessage(Context context, String message, View.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        View view = View.inflate(context, R.layout.dialog_alert_message, null);
        TextView textView = (TextView) view.findViewById(R.id.alert_message_text);
        textView.setText(message);
        AlertDialog dialog = builder.create();
        // A null dismiss listener is skipped, so the dialog gets no dismiss listener.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        Button button = (Button) view.findViewById(R.id.alert_message_button);
        button.setOnClickListener(new AlertMessage$MessageButtonClickListener(dialog, listener));
        dialog.setView(view);
        dialog.show();
    }

    public static void showMessage(Context context, String message) {
        // The casts select the four-argument overload, passing no click listener and no dismiss
        // listener.
        showMessage(context, message, (View.OnClickListener) null, (DialogInterface.OnDismissListener) null);
    }

    /**
     * Unlike showMessage, this sets no dismiss listener, and tapping a row closes the dialog
     * before the caller's listener runs.
     */
    public static void showListMessage(Context context, String message, List<String> items, AdapterView.OnItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        View view = View.inflate(context, R.layout.dialog_alert_message, null);
        TextView textView = (TextView) view.findViewById(R.id.alert_message_text);
        textView.setText(message);
        ListView listView = (ListView) view.findViewById(R.id.alert_message_list);
        // Each string in items becomes one row laid out by list_item_alert_message.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.list_item_alert_message, items);
        listView.setAdapter(adapter);

        // The dialog is created before the listeners because both listeners need a reference to
        // it.
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AlertMessage$ListItemClickListener(dialog, listener));
        Button button = (Button) view.findViewById(R.id.alert_message_button);
        button.setOnClickListener(new AlertMessage$ListButtonClickListener(dialog));
        dialog.setView(view);
        dialog.show();
    }
}
