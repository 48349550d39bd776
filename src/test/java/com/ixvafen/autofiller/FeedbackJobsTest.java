package com.ixvafen.autofiller;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import wei.mark.standout.ui.Window;

import static com.ixvafen.autofiller.Screens.MAILBOX;
import static com.ixvafen.autofiller.Screens.MAILBOX_DEVELOPER;
import static com.ixvafen.passwordbox.AppGraph.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The 1-Tap feedback window: for an app of the catalogue the user tells what went wrong, and the
 * flag reaches the feedback server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    @Rule
    public final OneTap device = new OneTap();

    @Test
    public void theFeedbackWindowSendsTheFlagOfTheLastAppToTheServer() throws Exception {
        // The accessibility service is not started here; the broadcast alone brings up the window.
        device.enabled().withShippedCatalogue().installed(MAILBOX, "Mailbox", 7, MAILBOX_DEVELOPER);
        // the app the user picked in the list of apps
        new SharedPreferencesHelper(app()).prefs.edit().putString("pref_last_global_visited_application", MAILBOX).commit();

        app().sendBroadcast(new Intent("com.ixvafen.passwordbox.action.OVERLAY_FEEDBACK"));
        device.run();
        Window feedback = OneTap.window(OverlayFeedbackWindow.WINDOW_ID);
        assertNotNull("the feedback window is shown", feedback);
        feedback.findViewById(R.id.overlay_feedback_not_logging).performClick();

        device.await("the flag on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return StandInBackend.server().records("signature_flag").size() > 0;
            }
        });
        JsonArray flags = StandInBackend.server().records("signature_flag");
        // The last record is taken, since the list can hold more than one.
        JsonObject flag = flags.get(flags.size() - 1).getAsJsonObject();
        assertEquals(MAILBOX, flag.get("packageName").getAsString());
        // 7 is the version code passed to installed above.
        assertEquals(7, flag.get("versionCode").getAsInt());
        assertEquals(AnalyticsToolbox.getDistinctId(app()), flag.get("distinctId").getAsString());
        // The note is itself a JSON text that names the cause.
        assertEquals("{\"cause\":\"NOT_LOGGING_IN\"}", flag.get("jsonNote").getAsString());
        assertNull("the window closes", OneTap.window(OverlayFeedbackWindow.WINDOW_ID));
    }
}
