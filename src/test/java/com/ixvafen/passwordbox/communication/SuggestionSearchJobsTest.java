/*
 * Tests PBCommunication.filterWebsites over rows written straight into SuggestionDatabase. The
 * database is a process-wide singleton, so a method run before and after each test closes it and
 * clears its static INSTANCE by reflection. The next getInstance then opens a new database in that
 * test's data directory, and suggestions() fills it within one transaction.
 */
package com.ixvafen.passwordbox.communication;

import android.database.DatabaseUtils;

import com.ixvafen.passwordbox.data.SuggestionDatabase;
import com.ixvafen.passwordbox.model.Website;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.get;
import static org.junit.Assert.assertEquals;

/**
 * The website suggestion search of PBCommunication over the suggestions database. Nothing in the
 * app fills that database yet, so the tests insert the rows through SuggestionDatabase's own
 * transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionSearchJobsTest {

    @Before
    @After
    public void forgetTheSuggestionDatabaseOfOtherTests() throws Exception {
        // SuggestionDatabase keeps its instance for the life of the process, and Robolectric's
        // process outlives a test (its data directory does not).
        Field instance = SuggestionDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // get(null) reads the static field; a null value means no test opened the database yet, so
        // there is nothing to close.
        SuggestionDatabase database = (SuggestionDatabase) instance.get(null);
        if (database != null) {
            database.getDb().close();
            instance.set(null, null);
        }
    }

    @Test
    public void searchFindsTheSitesWhoseNameHoldsTheTextWithTheirLoginPage() throws Exception {
        // The search text is upper case and still matches Facebook and MyBook Library, but not
        // Gmail.
        suggestions(new String[][]{
                {"Facebook", "facebook.com", "m.facebook.com/login https://www.facebook.com/login", "1"},
                {"Gmail", "google.com", "https://accounts.google.com/ServiceLogin", "1"},
                {"MyBook Library", "mybook.example", "https://mybook.example/signin", "0"},
        });

        List<Website> found = get(PBCommunication.class).filterWebsites(app(), "BOOK");

        assertEquals(Arrays.asList("Facebook", "MyBook Library"), names(found));
        assertEquals("facebook.com", found.get(0).getOriginalDomain());
        assertEquals("http://m.facebook.com/login", found.get(0).getLoginURL());
        assertEquals("https://mybook.example/signin", found.get(1).getLoginURL());
    }

    @Test
    public void searchKeepsOneRowPerSiteAndSkipsRowsWithoutALoginPage() throws Exception {
        // Three rows of one site that differ in case and have types 0, 2 and 1, a row with an
        // empty login URL, and one other site.
        suggestions(new String[][]{
                {"Example", "example.com", "https://example.com/default", "0"},
                {"Example", "example.com", "https://example.com/exception", "2"},
                {"EXAMPLE", "Example.com", "https://example.com/upper", "1"},
                {"Example Mail", "mail.example", "", "1"},
                {"Example Shop", "shop.example", "https://shop.example/login", "0"},
        });

        List<Website> found = get(PBCommunication.class).filterWebsites(app(), "example");

        // The EXAMPLE and Example rows collapse into one result, and Example Mail is dropped for
        // its empty URL.
        assertEquals(Arrays.asList("Example", "Example Shop"), names(found));
        assertEquals("the row of the highest type wins", "https://example.com/exception", found.get(0).getLoginURL());
    }

    /** Rows of name, domain, login URLs and type. */
    private static void suggestions(String[][] rows) {
        SuggestionDatabase database = SuggestionDatabase.getInstance(app());
        DatabaseUtils.InsertHelper insert = database.openTransaction();
        for (String[] row : rows) {
            // Each row's domain is passed for two parameters, and the logo address is built from
            // the domain.
            database.insertSuggestion(insert, row[0], row[1], row[1], "https://logo.example/" + row[1] + ".png", row[2],
                    Integer.parseInt(row[3]));
        }
        // The transaction is marked successful before closing so that the rows are kept for the
        // search.
        database.setTransactionSuccessful();
        database.closeTransaction();
    }

    private static List<String> names(List<Website> websites) {
        List<String> names = new ArrayList<>();
        for (Website website : websites) {
            names.add(website.getName());
        }
        return names;
    }
}
