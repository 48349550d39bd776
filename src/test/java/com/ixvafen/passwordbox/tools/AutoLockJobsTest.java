package com.ixvafen.passwordbox.tools;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ixvafen.passwordbox.AppGraph.Recorder;
import com.ixvafen.passwordbox.SignInActivity;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.LogoutEvent;
import com.ixvafen.passwordbox.otto.event.SessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.bus;
import static com.ixvafen.passwordbox.AppGraph.get;
import static com.ixvafen.passwordbox.AppGraph.idle;
import static com.ixvafen.passwordbox.AppGraph.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto-lock: after the chosen period without activity the session is logged out and the user is
 * sent to sign in. Time is Robolectric's clock, advanced by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLockJobsTest {

    private static final String EMAIL = "ann@example.com";

    @Test
    public void theSessionLocksOnceThePeriodPassesWithoutActivity() throws Exception {
        SessionManager session = signedInWithAutoLockAfter(30, app().getPackageName());
        Recorder recorder = record();

        passes(Duration.ofSeconds(29), session.autoLockManager);
        assertTrue(recorder.of(LogoutEvent.class).isEmpty());
        assertEquals(SessionState.ACTIVE, session.sessionState);

        passes(Duration.ofSeconds(2), session.autoLockManager);
        assertEquals("one lock, not one per schedule", 1, recorder.of(LogoutEvent.class).size());
        assertEquals(SessionState.NONE, session.sessionState);
        Intent signIn = shadowOf(app()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(SignInActivity.KickedOutCause.SESSION_EXPIRED, signIn.getSerializableExtra(SignInActivity.EXTRA_KICKED_OUT_CAUSE));
    }

    @Test
    public void aLockInTheBackgroundSendsToSignInWhenTheAppComesBack() throws Exception {
        SessionManager session = signedInWithAutoLockAfter(30, "com.other.app");

        // the check due when the period ends locks then, not one period later
        passes(Duration.ofSeconds(30), session.autoLockManager);

        assertEquals(SessionState.NONE, session.sessionState);
        assertNull("no screen is opened over another app", shadowOf(app()).getNextStartedActivity());
        assertTrue(session.preferences.isRedirectToSignInOnResume());
    }

    @Test
    public void expiryComesWithThePeriodSinceTheLastActivityAndCarriesOverARestart() throws Exception {
        autoLockAfter(30);
        AutoLockManager autoLock = get(AutoLockManager.class);
        autoLock.recordActivity();

        ShadowSystemClock.advanceBy(Duration.ofSeconds(30).minusMillis(1));
        assertFalse(autoLock.hasExpired());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(autoLock.hasExpired());
        // The app restarted now (the last activity is in the preferences): still locked.
        assertTrue(new AutoLockManager(app(), get(SharedPreferencesHelper.class)).hasExpired());

        autoLock.recordActivity();
        assertFalse(autoLock.hasExpired());
        autoLock.autoLockTime = -1; // "never"
        ShadowSystemClock.advanceBy(Duration.ofDays(30));
        assertFalse(autoLock.hasExpired());
    }

    /**
     * The period chosen in an earlier run, then an offline login of the account stored as the
     * last one (a login of another account resets the period). The task on top is the app's own
     * or another app's.
     */
    private static SessionManager signedInWithAutoLockAfter(int seconds, String topPackage) {
        autoLockAfter(seconds);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(topPackage, topPackage + ".MainActivity");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        SessionManager session = get(SessionManager.class);
        session.sessionPreferences.securePreferences.edit().putString("pref_email", EMAIL).commit();
        bus().post(LoginResultEvent.success(LoginResultEvent.Source.USER_OFFLINE, EMAIL, "Secret pass1"));
        idle();
        assertEquals(SessionState.ACTIVE, session.sessionState);
        return session;
    }

    private static void autoLockAfter(int seconds) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("pref_autolock_time", seconds).commit();
    }

    /** Time passes: the lock thread runs its due checks, then the main thread what they posted. */
    private static void passes(Duration duration, AutoLockManager autoLock) {
        ShadowSystemClock.advanceBy(duration);
        if (autoLock.lockThread.isAlive()) {
            shadowOf(autoLock.lockThread.getLooper()).idle();
        }
        idle();
    }
}
