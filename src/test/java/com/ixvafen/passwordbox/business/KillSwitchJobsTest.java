/*
 * Exercises KillSwitch three ways. Two app launches run against a server whose minimum version is
 * above the installed one, a table of stored minimums is checked against the installed 1.0, and
 * the callback that stores the server's answer is called directly. The launch test depends on
 * order: the first launch only stores pref_min_version, and the second reads it and stops at the
 * alert.
 */
package com.ixvafen.passwordbox.business;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.ixvafen.passwordbox.AppDriver;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.SplashActivity;
import com.ixvafen.passwordbox.TourActivity;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.stubs.server.BackendServer;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kill switch: the splash fetches the oldest supported version from the server at each start
 * and stores it; a start of an older version shows the upgrade alert and goes no further.
 */
@RunWith(RobolectricTestRunner.class)
public class KillSwitchJobsTest {

    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    @After
    public void supportTheInstalledVersionAgain() throws Exception {
        // Restores a minimum the installed version meets, so the 99.0.0 set below does not carry
        // into later tests using the same server.
        StandInBackend.server().setMinimumVersion("1.0");
    }

    @Test
    public void theFetchedMinimumVersionIsStoredAndTheNextStartShowsTheAlert() throws Exception {
        BackendServer server = StandInBackend.server();
        server.setMinimumVersion("99.0.0");
        SharedPreferences prefs = get(SharedPreferencesHelper.class).prefs;
        AppDriver app = new AppDriver();

        app.launch();
        // The test waits for the fetch to write the preference, and the first launch still goes on
        // to the tour.
        app.await("the minimum version stored", () -> "99.0.0".equals(prefs.getString("pref_min_version", "")));
        app.shown(TourActivity.class);
        assertNull("the version stored is checked at the next start", ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(prefs.getBoolean("pref_app_upgradeable", false));

        app.launch();

        SplashActivity splash = app.shown(SplashActivity.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The alert title is the kill_switch_title string in upper case, and no other activity is
        // started above the splash.
        assertEquals(splash.getString(R.string.kill_switch_title).toUpperCase(), shadowOf(alert).getTitle().toString());
        assertEquals(splash, app.activities.top());
    }

    @Test
    public void theInstalledVersionIsComparedPartByPart() {
        KillSwitch killSwitch = get(KillSwitch.class);
        SharedPreferences prefs = get(SharedPreferencesHelper.class).prefs;
        // Pairs of stored minimum and expected result against installed 1.0: 1 and 1.0.0 count as
        // equal, 0.9.9 is older, 1.0.1 and 1.1 are newer, and 1.x also engages the switch.
        String[][] minimumAndEngaged = {
                {"1.0", "false"}, {"1", "false"}, {"0.9.9", "false"}, {"1.0.0", "false"},
                {"1.0.1", "true"}, {"1.1", "true"}, {"2", "true"}, {"1.x", "true"}};

        for (String[] row : minimumAndEngaged) {
            prefs.edit().putString("pref_min_version", row[0]).commit();
            assertEquals("installed 1.0, minimum " + row[0], Boolean.parseBoolean(row[1]), killSwitch.isKillSwitchEngaged());
        }
    }

    @Test
    public void anAnswerWithoutBothValuesStoresNothing() throws Exception {
        SharedPreferences prefs = get(SharedPreferencesHelper.class).prefs;
        KillSwitch$KillSwitchMainCallback callback = new KillSwitch$KillSwitchMainCallback(app());

        // An answer with only min_version, an empty answer and a failure follow, and none may
        // write either key.
        callback.onSuccess(new JSONObject("{\"min_version\": \"99.0\"}"));
        callback.onSuccess(new JSONObject());
        callback.onFailure();

        assertFalse(prefs.contains("pref_min_version"));
        assertFalse(prefs.contains("pref_app_upgradeable"));
    }
}
