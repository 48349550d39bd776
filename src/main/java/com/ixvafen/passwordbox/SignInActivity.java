package com.ixvafen.passwordbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sign-in screen; its steps are fragments in the main_content view. The email to pre-fill travels
 * under EXTRA_EMAIL and the reason the user was sent back here under EXTRA_KICKED_OUT_CAUSE (absent
 * for a plain sign-in).
 */
public class SignInActivity extends PasswordBoxActivity {

    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_KICKED_OUT_CAUSE = "EXTRA_KICKED_OUT_CAUSE";

    /**
     * Why the session ended before this screen was opened.
     */
    public enum KickedOutCause {
        SESSION_EXPIRED,
        ERROR_UNKNOWN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
    }

    public static void launch(Context c) {
        c.startActivity(createIntent(c, null, null));
    }

    public static void launch(Context c, String email) {
        c.startActivity(createIntent(c, email, null));
    }

    public static void launch(Context c, KickedOutCause cause) {
        c.startActivity(createIntent(c, null, cause));
    }

    public static void start(Context c, String email) {
        launch(c, email);
    }

    /**
     * The session is over: sign-in replaces the whole task, so Back cannot return to the screens
     * of the ended session.
     */
    public static void start(Context c, KickedOutCause cause) {
        Intent i = createIntent(c, null, cause);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(i);
    }

    public static void kickOut(Context c, KickedOutCause cause) {
        start(c, cause);
    }

    public static void startKickedOut(Context c, KickedOutCause cause) {
        start(c, cause);
    }

    /**
     * A context that is not an activity (the application, a service) needs a new task to start
     * an activity from.
     */
    private static Intent createIntent(Context c, String email, KickedOutCause cause) {
        Intent i = new Intent(c, SignInActivity.class);
        if (email != null) {
            i.putExtra(EXTRA_EMAIL, email);
        }
        if (cause != null) {
            i.putExtra(EXTRA_KICKED_OUT_CAUSE, cause);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(c instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }
}
