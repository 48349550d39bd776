/*
 * Checks UsageTracker's ordering of the assets kept by PBCommunication. Assets are stored with
 * updateAsset and visits are recorded through one tracker, and a tracker fetched again from the
 * graph must see the same counts. The sort criteria is read from SharedPreferencesHelper's prefs
 * under one key, which the tests switch between visit count, latest visit and alphabetical.
 */
package com.ixvafen.passwordbox.business;

import android.content.SharedPreferences;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.get;
import static org.junit.Assert.assertEquals;

/**
 * Usage tracking: the visits of each site, kept on the device, order the list of sites.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackerJobsTest {

    private static final String CRITERIA = "selected_website_sort_criteria";

    @Test
    public void sitesSortByVisitsByLatestVisitAndAlphabetically() throws Exception {
        // Names and domains are crossed so that sorting by domain (Bravo, Charlie, Alpha, Delta)
        // differs from sorting by name.
        AssetWrapper alpha = site(1, "Alpha", "site-c.example");
        AssetWrapper bravo = site(2, "Bravo", "site-a.example");
        AssetWrapper charlie = site(3, "Charlie", "site-b.example");
        AssetWrapper delta = site(4, "Delta", "site-d.example");
        PBCommunication communication = get(PBCommunication.class);
        // Stored in none of the expected orders, so no result can come from insertion order.
        for (AssetWrapper site : Arrays.asList(delta, charlie, alpha, bravo)) {
            communication.updateAsset(site);
        }
        UsageTracker tracker = get(UsageTracker.class);
        // Counts are Bravo 3, Alpha 1, Charlie 1, Delta 0. Most visited gives Bravo, then the tie
        // Alpha, Charlie by name, then Delta; latest visit gives Charlie, Bravo, Alpha, then the
        // unvisited Delta.
        for (AssetWrapper visited : Arrays.asList(alpha, bravo, bravo, bravo, charlie)) {
            tracker.recordVisit(visited);
            // Without the pause, visits could share a timestamp and the latest-visit order could
            // tie.
            Thread.sleep(2); // visits a few milliseconds apart
        }

        // A tracker made later (another screen) finds the visits; most visited is the default,
        // sites visited as often go by name.
        SharedPreferences settings = get(SharedPreferencesHelper.class).prefs;
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie", "Delta"), names(get(UsageTracker.class).getSortedAssets()));
        settings.edit().putString(CRITERIA, "selected_website_sort_latest_visit").commit();
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha", "Delta"), names(get(UsageTracker.class).getSortedAssets()));
        // Alphabetical is the order of the sites' domains.
        settings.edit().putString(CRITERIA, "selected_website_sort_alphabetical").commit();
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha", "Delta"), names(get(UsageTracker.class).getSortedAssets()));
    }

    @Test
    public void eachSortLabelStandsForItsCriteriaAndAnyOtherForAlphabetical() throws Exception {
        SharedPreferencesHelper preferences = get(SharedPreferencesHelper.class);
        for (String criteria : Arrays.asList("selected_website_sort_visit_count", "selected_website_sort_latest_visit",
                "selected_website_sort_alphabetical")) {
            preferences.prefs.edit().putString(CRITERIA, criteria).commit();
            // Each stored key must survive a trip to its display label and back; with no key
            // stored the label is Most visited, and an unknown label maps to the alphabetical key.
            assertEquals(criteria, UsageTracker.getSortCriteriaKey(app(), UsageTracker.getSortCriteriaLabel(app(), preferences)));
        }
        preferences.prefs.edit().remove(CRITERIA).commit();
        assertEquals("Most visited", UsageTracker.getSortCriteriaLabel(app(), preferences));
        assertEquals("selected_website_sort_alphabetical", UsageTracker.getSortCriteriaKey(app(), "Unknown"));
    }

    @Test
    public void visitsCountPerDomainSoAllAssetsOfASiteAddUp() throws Exception {
        AssetWrapper mail = site(1, "Mail", "example.com");
        AssetWrapper work = site(2, "Work mail", "example.com");
        AssetWrapper news = site(3, "News", "news.example");
        // With a null domain the URL string contains the text null while asset.domain stays null;
        // this asset gets no group in the result.
        AssetWrapper noDomain = site(4, "Note", null);
        PBCommunication communication = get(PBCommunication.class);
        for (AssetWrapper asset : Arrays.asList(mail, work, news, noDomain)) {
            communication.updateAsset(asset);
        }
        UsageTracker tracker = get(UsageTracker.class);
        // Mail 1 plus Work mail 2 makes 3 for example.com against 2 for news.example, so that
        // group leads although News was visited first.
        for (AssetWrapper visited : Arrays.asList(news, news, mail, work, work, noDomain)) {
            tracker.recordVisit(visited);
        }

        // example.com: 3 visits through its two assets, news.example: 2.
        assertEquals(Arrays.asList("Mail", "News"), names(tracker.getSortedAssets()));
    }

    private static AssetWrapper site(long id, String name, String domain) {
        AssetWrapper site = new AssetWrapper(name, "https://" + domain + "/login");
        site.asset.assetId = id;
        site.asset.domain = domain;
        return site;
    }

    /**
     * Reads each group's assetName; the per-domain test shows a shared-domain group is listed once
     * under one asset's name.
     */
    private static List<String> names(List<AssetGroup> groups) {
        List<String> names = new ArrayList<>();
        for (AssetGroup group : groups) {
            names.add(group.assetName);
        }
        return names;
    }
}
