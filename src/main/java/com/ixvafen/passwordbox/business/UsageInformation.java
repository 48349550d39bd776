/*
 * Per-site usage record saved as JSON by UsageTracker; only @Expose fields are written, so
 * assetGroup is attached after loading, just for sorting.
 */
package com.ixvafen.passwordbox.business;

import com.google.gson.annotations.Expose;
import com.ixvafen.api.vX.models.wrapper.AssetGroup;

import java.util.Comparator;

/* package */ class UsageInformation {

    static final Comparator<UsageInformation> byVisitCount = new UsageInformationByVisitCount();
    static final Comparator<UsageInformation> byLatestVisit = new UsageInformationByLatestVisit();

    // Version 1: number of visits and latest visit per asset
    @Expose
    private int version = 1;
    /**
     * Milliseconds since the epoch; 0 means never visited.
     */
    @Expose
    long lastVisitTime = 0;
    @Expose int visitCount = 0;

    AssetGroup assetGroup;
}
