/*
 * Keeps a save counter and a stop flag in the default shared preferences. incrementRateCount bumps
 * the counter, and showRateDialogIfNeeded compares it with the threshold. The buttons of
 * showRateDialog then write back either a reset counter or the stop flag, and the Rate button also
 * hands off to AppStoreHelper to open the store page.
 */
package com.ixvafen.passwordbox.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.FreemiumService;

/**
 * Asks the user to rate the app once enough passwords were saved. Every saved password counts;
 * the prompt comes at RATE_PROMPT_COUNT saves. "Later" starts the count again, "Rate" and "No,
 * thanks" end the prompts.
 */
public final class RateAppHelper {
    /**
     * This is compared with >=, so a counter already past it still prompts, for example 7 after
     * two saves with no check in between.
     */
    static final int RATE_PROMPT_COUNT = 5;

    private static final String KEY_DONT_SHOW_AGAIN = "pref_rate_dont_show_again";
    private static final String KEY_NEW_COUNT = "pref_rate_new_count";

    private RateAppHelper() {
    }

    /**
     * Reads the counter (0 when unset), adds one and writes it back synchronously with commit. A
     * null activity changes nothing.
     */
    public static void incrementRateCount(Activity activity) {
        if (activity == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putInt(KEY_NEW_COUNT, prefs.getInt(KEY_NEW_COUNT, 0) + 1).commit();
    }

    /**
     * The dialog opens only while the stop flag is unset and the counter has reached the
     * threshold: at 4 nothing happens, at 5 it opens. Closing it with back runs no button, so the
     * counter stays and the next call prompts again.
     */
    public static void showRateDialogIfNeeded(Activity activity, FreemiumService freemiumService) {
        if (activity == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false) && prefs.getInt(KEY_NEW_COUNT, 0) >= RATE_PROMPT_COUNT) {
            showRateDialog(activity, freemiumService);
        }
    }

    /**
     * Shows the dialog without checking the flag or the counter.
     */
    public static void showRateDialog(final Context context, final FreemiumService freemiumService) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                        AppStoreHelper.openAppStore(context, freemiumService);
                    }
                })
                .setNeutralButton(R.string.rate_app_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(KEY_NEW_COUNT, 0).commit();
                    }
                })
                .setNegativeButton(R.string.rate_app_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }
}
