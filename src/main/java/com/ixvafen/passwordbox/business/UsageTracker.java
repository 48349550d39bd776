/*
 * Counts visits per website and orders the user's personal assets by the sort criterion chosen in
 * settings. Each visit updates a UsageInformation stored as JSON in the du_time preferences, keyed
 * by the hex SHA-1 of the domain, and sortAssets reads those same records back to sort the asset
 * list.
 */
package com.ixvafen.passwordbox.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvafen.api.v0.crypto.CommonCryptoUtils;
import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.inject.Inject;

import org.spongycastle.util.encoders.Hex;

public class UsageTracker {

    private final SharedPreferences usageTimePrefs;
    private final SharedPreferences settingsPrefs;
    private final Gson gson;

    @Inject PBCommunication communication;

    @Inject
    public UsageTracker(Context context) {
        this.usageTimePrefs = context.getSharedPreferences("du_time", Context.MODE_PRIVATE);
        this.settingsPrefs = new SharedPreferencesHelper(context).prefs;
        // serializeNulls and the Expose filter set the shape of the stored JSON, which recordVisit
        // and sortAssets both read.
        this.gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
    }

    public final void recordVisit(AssetWrapper asset) {
        // Null assets and assets without a domain are logged and not recorded.
        if (asset == null || TextUtils.isEmpty(asset.getDomain())) {
            PBLog.logSkipped();
            return;
        }
        // The key must be built the same way as in sortAssets, from the same domain text, or
        // recorded visits never match their asset.
        String host = new String(Hex.encode(CommonCryptoUtils.getSHA1DigestFromString(asset.getDomain())));
        String item = this.usageTimePrefs.getString(host, null);
        // Read, update, then write back with commit, which writes synchronously. A first visit
        // starts from a zeroed record, so it ends with a count of 1.
        UsageInformation xpi = (item == null ? new UsageInformation() : gson.fromJson(item, UsageInformation.class));
        xpi.lastVisitTime = System.currentTimeMillis();
        xpi.visitCount++;
        this.usageTimePrefs.edit().putString(host, this.gson.toJson(xpi)).commit();
    }

    public final java.util.List<AssetGroup> getSortedAssets() {

        // Visit count is the default when nothing is chosen; any other stored value, such as the
        // alphabetical key, returns the list in the order communication gives it.
        final String criteria = this.settingsPrefs.getString("selected_website_sort_criteria", "selected_website_sort_visit_count");

        java.util.List<AssetGroup> assets;
        if ("selected_website_sort_latest_visit".equals(criteria)) {
            assets = sortAssets(UsageInformation.byLatestVisit);
        } else if ("selected_website_sort_visit_count".equals(criteria)) {
            assets = sortAssets(UsageInformation.byVisitCount);
        } else {
            assets =  communication.getPersonalGroupedAssets();
        }

        return assets;
    }

    private java.util.List<AssetGroup> sortAssets(Comparator<UsageInformation> comparator) {

        final java.util.List<AssetGroup> personalGroupedAssets = communication.getPersonalGroupedAssets();
        // One record per asset; unvisited assets get a zeroed record, so both comparators place
        // them after visited ones.
        final java.util.List<UsageInformation> usageInformations = new ArrayList<>();

        for (AssetGroup pg:personalGroupedAssets) {
            String host = new String(Hex.encode(CommonCryptoUtils.getSHA1DigestFromString(pg.domain)));
            String item = this.usageTimePrefs.getString(host, null);
            if (item != null) {
                UsageInformation xpi = gson.fromJson(item, UsageInformation.class);
                xpi.assetGroup = pg;
                usageInformations.add(xpi);
            } else {
                UsageInformation xpi = new UsageInformation();
                xpi.assetGroup = pg;
                usageInformations.add(xpi);
            }
        }

        Collections.sort(usageInformations, comparator);

        // The list returned by getPersonalGroupedAssets is cleared and refilled in sorted order,
        // and that same list object is returned.
        personalGroupedAssets.clear();
        for (UsageInformation xpi:usageInformations) {
            personalGroupedAssets.add(xpi.assetGroup);
        }

        return personalGroupedAssets;
    }

    /**
     * Maps the stored key to its display label, with the same default and fallback as
     * getSortedAssets.
     */
    public static String getSortCriteriaLabel(final Context context, final SharedPreferencesHelper prefs) {
        final String criteria = prefs.prefs.getString("selected_website_sort_criteria", "selected_website_sort_visit_count");
        String criteriaLabel;
        if ("selected_website_sort_latest_visit".equals(criteria)) {
            criteriaLabel = context.getString(R.string.secrets_list_criteria_latest_visit);
        } else if ("selected_website_sort_visit_count".equals(criteria)) {
            criteriaLabel = context.getString(R.string.secrets_list_criteria_most_visited);
        } else {
            criteriaLabel = context.getString(R.string.secrets_list_criteria_alphabetical);
        }
        return criteriaLabel;
    }

    /**
     * Inverse of getSortCriteriaLabel: a label matching neither visit criterion maps to the
     * alphabetical key.
     */
    public static String getSortCriteriaKey(final Context context, final String criteriaLabel) {
        String criteriaKey = "selected_website_sort_alphabetical";
        if (context.getString(R.string.secrets_list_criteria_most_visited).equals(criteriaLabel)) {
            criteriaKey = "selected_website_sort_visit_count";
        } else if (context.getString(R.string.secrets_list_criteria_latest_visit).equals(criteriaLabel)) {
            criteriaKey = "selected_website_sort_latest_visit";
        }

        return criteriaKey;
    }
}
