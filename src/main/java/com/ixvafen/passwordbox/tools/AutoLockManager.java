package com.ixvafen.passwordbox.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.ixvafen.autofiller.utils.AutoFillerUtils;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.SignInActivity;
import com.ixvafen.passwordbox.otto.event.LogoutEvent;
import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * AutoLock Manager singleton relies on a worker thread to run delayed runnables to determine whether
 * or not the application is locked due to inactivity.
 */
@Singleton
public class AutoLockManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String logTag = AutoLockManager.class.getSimpleName();
    public Context context;
    public SharedPreferencesHelper preferencesHelper;
    public long autoLockTime;
    public HandlerThread lockThread;
    private Handler handler;

    private long recordedActivity;
    private long lastActivity;
    int checkCount = 0;

    /**
     * Autolock options. Each sub list contains the autolock seconds followed by three resource ids
     * (0 where unused).
     */
    public static final int[][] autoLockOptions = {
            {-1, R.string.autolock_never, R.string.autolock_never_label, R.string.autolock_never_description},
            {30, R.string.autolock_30_seconds, R.string.autolock_30_seconds_label, 0},
            {60, R.string.autolock_1_minute, R.string.autolock_1_minute_label, 0},
            {300, R.string.autolock_5_minutes, R.string.autolock_5_minutes_label, 0},
            {900, R.string.autolock_15_minutes, R.string.autolock_15_minutes_label, 0},
            {1800, R.string.autolock_30_minutes, R.string.autolock_30_minutes_label, 0},
            {3600, R.string.autolock_1_hour, R.string.autolock_1_hour_label, 0},
            {7200, R.string.autolock_2_hours, R.string.autolock_2_hours_label, 0},
            {604800, R.string.autolock_a_week, R.string.autolock_a_week_label, 0}
    };

    @Inject
    Bus bus;

    /**
     * Constructor
     *
     * @param context           app context, used to get preferences and string localization
     * @param preferencesHelper preference helper, used to get & set preferences
     */
    @Inject
    public AutoLockManager(Context context, SharedPreferencesHelper preferencesHelper) {
        this.context = context;
        this.preferencesHelper = preferencesHelper;
        // Autolock period in seconds, -1 meaning never (the first options row); unset defaults to
        // -1.
        this.autoLockTime = this.preferencesHelper.prefs.getInt("pref_autolock_time", -1);
        // Stored value comes from elapsedRealtime, which counts from boot, so it is only
        // comparable within the same boot; 0 means nothing recorded.
        recordedActivity = this.preferencesHelper.prefs.getLong("KEY_LAST_ACTION", 0);
        // A value later than the current clock was stored before a reboot, so treat it as unset.
        if (recordedActivity > SystemClock.elapsedRealtime()) {
            recordedActivity = 0;
        }
        // Seeding from the stored value lets the inactivity period carry over when the manager is
        // recreated.
        lastActivity = recordedActivity;
        this.preferencesHelper.prefs.registerOnSharedPreferenceChangeListener(this);
        // Created but not started here; startAutoLock starts it.
        lockThread = new HandlerThread("AutoLockManager");
        startAutoLock();
    }

    /**
     * Starts the worker and posts a lock check when autolock is on; otherwise interrupts the
     * worker.
     */
    public final synchronized void startAutoLock() {

        //autolock was turned on
        if (autoLockTime != -1) {
            //start the thread if not already running
            if (!lockThread.isAlive()) {
                PBLog.d();
                PBLog.d();

                // A Thread can only be started once, so a terminated worker is replaced before
                // starting.
                if (lockThread.getState() == Thread.State.TERMINATED) {
                    lockThread = new HandlerThread("AutoLockManager");
                }
                lockThread.start();
            }
            //othwise just reschedule
            else {
                PBLog.d();
            }
            scheduleLockCheck();
        }
        //autolock was turned off
        else {
            PBLog.d();
            //autolock is set to never, so stop the autolock check thread
            lockThread.quit();
        }
    }

    /**
     * Records the time of the latest user activity.
     */
    public final void recordActivity() {

        //Record the user action for this session
        lastActivity = SystemClock.elapsedRealtime();
        PBLog.d();

        //Only persist the autolock timestamp every 20 seconds to limit preference writes
        if (recordedActivity == 0 || (lastActivity - recordedActivity) > (20 * 1000)) {
            recordedActivity = lastActivity;
            preferencesHelper.prefs.edit().putLong("KEY_LAST_ACTION", lastActivity).commit();
            PBLog.d();
        }

    }

    /**
     * Schedule a Runnable task on the autolock thread to determine whether or not the app should lock.
     */
    final void scheduleLockCheck() {
        PBLog.d();

        if (autoLockTime != -1) {

            // getLooper waits until the started thread has prepared its looper. One handler per
            // worker, so a new schedule replaces the pending check instead of adding a second one.
            if (handler == null || handler.getLooper() != lockThread.getLooper()) {
                handler = new Handler(lockThread.getLooper());
            }
            handler.removeCallbacksAndMessages(null);
            long nextCheckDelay = 0;
            long currentTime = SystemClock.elapsedRealtime();

            //If autolock period has not elapsed yet, wait for the remainder
            if ((autoLockTime * 1000) > (currentTime - lastActivity)) {
                nextCheckDelay = (autoLockTime * 1000) - (currentTime - lastActivity);
            }
            //otherwise just schedule check next autolock timeframe
            else {
                // Period already passed, so wait one full period.
                nextCheckDelay = (autoLockTime * 1000);
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    checkCount++;

                    PBLog.d();

                    //If autolock period has elapsed
                    if (hasExpired()) {

                        // After expiry no further check is posted; the chain resumes only when
                        // startAutoLock schedules again.
                        PBLog.d();
                        // The logout is handed to ThreadUtil rather than run on the lock thread.
                        ThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                bus.post(new LogoutEvent(LogoutEvent.Source.SESSION));
                                // Send user to sign-in activity
                                if (AutoFillerUtils.isTopPwbActivity(context)) {
                                    SignInActivity.start(context, SignInActivity.KickedOutCause.SESSION_EXPIRED);
                                } else {
                                    preferencesHelper.prefs.edit().putBoolean("pref_redirect_to_sign_in_on_resume", true).commit();
                                }
                            }
                        });
                    }
                    //otherwise just schedule check next autolock timeframe
                    else {
                        PBLog.d();
                        scheduleLockCheck();
                    }
                }
            };

            handler.postDelayed(runnable, nextCheckDelay);

            PBLog.d();

        } else {
            PBLog.d();
        }

    }

    /**
     * Check to see if the session has expired
     *
     * @return true if session is expired, otherwise false
     */
    public final boolean hasExpired() {
        boolean hasExpired = false;

        long currentTime = SystemClock.elapsedRealtime();
        PBLog.d();
        PBLog.d();
        PBLog.d();


        //if never then don't do autolock
        if (autoLockTime == -1) {
            PBLog.d();
        }
        //if the period since last activity is greater than the autolock period then lock
        else {
            PBLog.d();
            // Elapsed time exactly equal to the period counts as expired.
            if ((currentTime - lastActivity) >= (autoLockTime * 1000)) {
                hasExpired = true;
            }
        }

        return hasExpired;
    }

	/* Begin SharedPreferences.OnSharedPreferenceChangeListener impl */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the field is updated; rescheduling with the new period happens on the next
        // startAutoLock or check.
        if (key.equals("pref_autolock_time")) {
            autoLockTime = sharedPreferences.getInt("pref_autolock_time", -1);
            // resolve the label of the new setting
            getAutoLockLabel(context);
            PBLog.d();
        }
    }

    /* End SharedPreferences.OnSharedPreferenceChangeListener impl */

    /**
     * Get Autolock preference label
     *
     * @param context context used to get user preferences and lookup localized labels
     * @return preference label
     */
    public static String getAutoLockLabel(Context context) {
        // Label used when the stored value matches no row in the options table.
        String label = context.getString(R.string.autolock_never_label);

        try {

            int autoLockSeconds = new SharedPreferencesHelper(context).prefs.getInt(
                    "pref_autolock_time", -1);

            // The first row whose seconds match wins; its third entry is the label resource.
            for (int[] ints : autoLockOptions) {
                if (ints[0] == autoLockSeconds) {
                    label = context.getString(ints[2]);
                    break;
                }
            }

        } catch (Exception e) {
            PBLog.logException(e);
        }

        return label;
    }

    /**
     * Returns the stored autolock-displayed flag
     *
     * @return true if displayed
     */
    public final boolean isAutoLockDisplayed() {
        return preferencesHelper.prefs.getBoolean("pref_autolock_displayed", false);
    }

    /**
     * Stores the autolock-displayed flag
     *
     * @param displayed true if displayed otherwise false
     */
    public final void setAutoLockDisplayed(boolean displayed) {
        preferencesHelper.prefs.edit().putBoolean("pref_autolock_displayed", displayed).commit();
    }

    /**
     * Get the autolock time in seconds
     *
     * @param context context
     * @return autolock time in seconds
     */
    public static int getAutoLockTime(Context context) {
        // Reads default shared preferences; -1 (never) when unset.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt("pref_autolock_time", -1);
    }
}
