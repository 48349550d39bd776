package com.ixvafen.passwordbox.preference;

import android.util.Base64;

import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.ixvafen.passwordbox.AppGraph.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The username new passwords get: the account email, or the saved username the user picked for
 * that account.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultUsernameJobsTest {

    private static final String EMAIL = "ann@example.com";

    @Test
    public void theDefaultUsernameIsTheAccountEmailOrThePickedSavedName() throws Exception {
        DefaultUsername defaultUsername = signedInAs(EMAIL);
        SharedPreferencesHelper preferences = get(SharedPreferencesHelper.class);
        assertEquals("nothing saved", EMAIL, defaultUsername.getUsername());

        assertTrue(defaultUsername.saveUsernames(EMAIL, names(EMAIL, "ann", "ann.work")));
        preferences.setSelectedUsernameIndex(2);

        assertEquals("ann.work", defaultUsername.getUsername());

        // The next account to sign in does not get the previous account's pick (it has no list).
        signedInAs("bob@example.com");
        assertEquals("", defaultUsername.getUsername());
    }

    @Test
    public void savedNamesServeOnlyTheirAccountAndOnlyForAnIndexInTheList() throws Exception {
        DefaultUsername defaultUsername = signedInAs(EMAIL);
        SharedPreferencesHelper preferences = get(SharedPreferencesHelper.class);

        defaultUsername.saveUsernames("bob@example.com", names("bob@example.com", "bobby"));
        preferences.setSelectedUsernameIndex(1);
        assertEquals("another account's names", "", defaultUsername.getUsername());

        defaultUsername.saveUsernames(EMAIL, names(EMAIL, "ann"));
        preferences.setSelectedUsernameIndex(2);
        assertEquals("past the end of the list", "", defaultUsername.getUsername());
        preferences.setSelectedUsernameIndex(0);
        assertEquals(EMAIL, defaultUsername.getUsername());

        // An unreadable stored list (here "garbage" in Base64 after the account's prefix) is dropped.
        preferences.setAccountUsername(Base64.encodeToString(EMAIL.getBytes(), Base64.DEFAULT) + "Z2FyYmFnZQ==");
        preferences.setSelectedUsernameIndex(1);
        assertEquals("", defaultUsername.getUsername());
        assertNull(preferences.getAccountUsername());
    }

    /** The member of the session, as the login loads it. */
    private static DefaultUsername signedInAs(String email) {
        get(SessionManager.class).freemium.updateMemberFromJson("{\"id\":42,\"email\":\"" + email + "\"}");
        return get(DefaultUsername.class);
    }

    private static ArrayList<String> names(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }
}
