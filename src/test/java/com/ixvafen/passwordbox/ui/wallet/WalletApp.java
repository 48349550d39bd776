package com.ixvafen.passwordbox.ui.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.remote.Document;
import com.ixvafen.passwordbox.AppDriver;
import com.ixvafen.passwordbox.MainActivity;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app from the launcher activity to its wallet and safe notes screens, for their jobs tests: a
 * member of the stand-in backend with documents, sign-in through the tour, the drawer, the rows of
 * the detail screens, their dialogs, and the documents the server keeps.
 */
public final class WalletApp {

    public static final int SAFE_NOTES_ROW = 2;
    public static final int WALLET_ROW = 3;

    private final AppDriver driver = new AppDriver();
    public MainActivity main;

    /**
     * Signs up a member whose documents hold these contents (JSON as the app writes them, with
     * their itemClass), sealed with the member's key as the app's page seals them; gives the email.
     */
    public static String member(String... contents) throws Exception {
        PBManager java = StandInBackend.newAccount();
        for (String content : contents) {
            JsonObject document = new JsonObject();
            document.addProperty("content", SimpleCryptoUtils.encryptData(content, cek(java)));
            StandInBackend.await(java.documents().createDocument(new Gson().fromJson(document, Document.class)));
        }
        return java.getDelegate().getCurrentAccountState().getMember().getEmail();
    }

    /** The contents of the member's documents on the server, decrypted. */
    public static List<String> documents(String email) throws Exception {
        PBManager java = StandInBackend.loggedIn(email);
        List<String> contents = new ArrayList<>();
        for (Document document : StandInBackend.await(java.documents().getDocuments(true)).values()) {
            contents.add(SimpleCryptoUtils.decryptData(document.getContent(), cek(java)));
        }
        return contents;
    }

    private static String cek(PBManager java) {
        return java.getDelegate().getCurrentAccountState().getKeyMaterial().getContentEncryptionKeyAsHexString();
    }

    /** From the launcher, the first start on the device: the tour's sign-in with the member, up to the passwords. */
    public WalletApp signIn(String email) throws Exception {
        main = driver.signedIn(email, StandInBackend.PASSWORD);
        return this;
    }

    /** Opens the drawer with home and taps its row; the screen it opens. */
    public <T extends Fragment> T open(int row, Class<T> screen) throws Exception {
        driver.openRow(main, row);
        return screen(screen);
    }

    /** The screen shown once it is of the type. */
    public <T extends Fragment> T screen(Class<T> type) throws Exception {
        return driver.screen(main, type);
    }

    /** Follows the activities, the app's clock going on, until the condition holds. */
    public void await(String what, Callable<Boolean> condition) throws Exception {
        driver.await(what, condition);
    }

    /** The dialog shown last, once one shows. */
    public AlertDialog dialog() throws Exception {
        await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    /** Selects the item of the options menu, as a tap on it in the action bar does. */
    public void menu(int id) {
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
    }

    /** A button of the action bar's custom view (the save and cancel of an edited item). */
    public View actionBar(int id) throws Exception {
        await("the action bar's " + id, () -> main.getActionBar().getCustomView() != null
                && main.getActionBar().getCustomView().findViewById(id) != null);
        return main.getActionBar().getCustomView().findViewById(id);
    }

    /** Clicks the view, which must be enabled and shown where it is (its window may be a popup). */
    public static void tap(View view) {
        for (View shown = view; shown != null; shown = shown.getParent() instanceof View ? (View) shown.getParent() : null) {
            assertEquals(View.VISIBLE, shown.getVisibility());
        }
        assertTrue(view.isEnabled());
        assertTrue(view.performClick());
    }

    /** Types the text into the row's field, as a keyboard replaces what it shows. */
    public static void type(Row<?> row, String text) {
        List<TextView> fields = texts(row, EditText.class);
        fields.get(0).setText(text);
    }

    /** The texts shown in the view and the views inside it, depth first. */
    public static List<String> shown(View view) {
        List<String> shown = new ArrayList<>();
        for (TextView text : texts(view, TextView.class)) {
            if (text.length() > 0) {
                shown.add(text.getText().toString());
            }
        }
        return shown;
    }

    private static List<TextView> texts(View view, Class<? extends TextView> type) {
        List<TextView> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(view)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
