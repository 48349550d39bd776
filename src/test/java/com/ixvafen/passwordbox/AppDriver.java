package com.ixvafen.passwordbox;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvafen.autofiller.db.AssetMobileUrlDAO;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.fragment.MyPasswordsFragment;
import com.ixvafen.passwordbox.fragment.SettingsFragment;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.DrawerLayout;
import com.ixvafen.stubs.start.Activities;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.ixvafen.passwordbox.AppGraph.app;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person does, from the launcher activity, with its activities followed as the
 * activity manager would (as MainJobsTest does): signs in from the tour, opens drawer rows and
 * settings rows, taps, types and reads what the screens show.
 */
public final class AppDriver {

    private static final long TIMEOUT_MILLIS = 60000;

    public Activities activities;

    /** The launcher activity as the manifest declares it. */
    public void launch() {
        activities = new Activities(app(), new PrintStream(OutputStream.nullOutputStream()));
        activities.launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** The first start on the device, then sign-in from the tour; the passwords screen shown. */
    public MainActivity signedIn(String email, String password) throws Exception {
        launch();
        tap(shown(TourActivity.class), R.id.tour_button_login);
        SignInActivity signIn = shown(SignInActivity.class);
        type(signIn, R.id.signin_email, email);
        type(signIn, R.id.signin_password, password);
        tap(signIn, R.id.signin_button);
        MainActivity main = shown(MainActivity.class);
        screen(main, MyPasswordsFragment.class);
        return main;
    }

    /** The activity on top once it is of the type. */
    public <T extends Activity> T shown(Class<T> type) throws Exception {
        await(type.getSimpleName(), () -> type.isInstance(activities.top()));
        return type.cast(activities.top());
    }

    /** The screen of the main content once it is of the type. */
    public <T extends Fragment> T screen(Activity main, Class<T> type) throws Exception {
        await(type.getSimpleName(), () -> type.isInstance(FragmentUtils.getVisibleFragment(main)));
        return type.cast(FragmentUtils.getVisibleFragment(main));
    }

    /** Follows the activities, the app's clock going on, until the condition holds. */
    public void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        activities.follow();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("not done within " + TIMEOUT_MILLIS + " ms: " + what + " (top: " + activities.top() + ")");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            activities.follow();
        }
    }

    /** Opens the drawer with home in the action bar and taps its row. */
    public void openRow(MainActivity main, int row) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        await("the drawer open", () -> ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen());
        ListView rows = (ListView) main.findViewById(R.id.left_drawer);
        rows.performItemClick(rows.getChildAt(row), row, row);
    }

    /** The settings, from their drawer row. */
    public SettingsFragment settings(MainActivity main) throws Exception {
        openRow(main, 6);
        return screen(main, SettingsFragment.class);
    }

    /** Taps the row of the preference in the settings list. */
    public void tapPreference(PreferenceFragment settings, String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        int position = position(list, settings.findPreference(key));
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** The row the settings list shows for the preference. */
    public static View row(PreferenceFragment settings, String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        return row(list, position(list, settings.findPreference(key)));
    }

    private static int position(ListView list, Preference preference) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + preference.getKey());
    }

    private static View row(ListView list, int position) {
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    public static void tap(Activity activity, int id) {
        assertTrue(activity.findViewById(id).isEnabled());
        assertTrue(activity.findViewById(id).performClick());
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Publishes a site's login page in the stand-in backend's 1-Tap catalogue. */
    public static void publishSite(String host) throws IOException {
        JsonObject site = new JsonObject();
        site.addProperty("assetName", host);
        site.addProperty("url", "https://" + host + "/login");
        site.addProperty("creationTime", System.currentTimeMillis());
        site.addProperty("jsonNote", "{\"mode\":\"ONE_TAP\"}");
        site.addProperty("formTypes", "[\"ASSET\"]");
        StandInBackend.server().publishAssetMobileUrl(site);
    }

    /** Whether the app's 1-Tap catalogue knows the site's login page. */
    public static boolean catalogued(String host) {
        AssetMobileUrlDAO urls = new AssetMobileUrlDAO(app());
        urls.open();
        return urls.findLoginAssetMobileWithHostName(host) != null; // null when none matches
    }

    /** The message of the app's alert (AlertMessage) shown last, or null. */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : text(dialog.getWindow().getDecorView(), R.id.alert_message_text);
    }
}
