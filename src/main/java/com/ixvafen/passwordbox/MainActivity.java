package com.ixvafen.passwordbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The main screen, host of every screen after sign-in: FragmentUtils puts them in its main_content
 * view. It is opened with the mode it starts in (EXTRA_LAUNCH_MODE) and, for a new asset, the URL
 * or package name to fill in (EXTRA_LAUNCH_VALUE).
 */
public class MainActivity extends PasswordBoxActivity {

    public static final String EXTRA_LAUNCH_MODE = "EXTRA_LAUNCH_MODE";
    public static final String EXTRA_LAUNCH_VALUE = "EXTRA_LAUNCH_VALUE";

    /**
     * What the main screen shows first: the user's passwords after a login, or the editor of a
     * new asset, address or credit card asked for by 1-Tap.
     */
    public enum LaunchMode {
        LOGIN_MODE,
        NEW_ASSET_WITH_URL,
        NEW_ASSET_WITH_PACKAGE,
        NEW_ADDRESS_BOOK,
        NEW_CREDIT_CARD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public static void launch(Context c, LaunchMode mode) {
        c.startActivity(createIntent(c, mode, null));
    }

    public static void launchWithExtras(Context c, LaunchMode mode, String value) {
        c.startActivity(createIntent(c, mode, value));
    }

    /**
     * A context that is not an activity (the 1-Tap service) needs a new task to start an activity
     * from.
     */
    private static Intent createIntent(Context c, LaunchMode mode, String value) {
        Intent i = new Intent(c, MainActivity.class);
        i.putExtra(EXTRA_LAUNCH_MODE, mode);
        if (value != null) {
            i.putExtra(EXTRA_LAUNCH_VALUE, value);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(c instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }
}
