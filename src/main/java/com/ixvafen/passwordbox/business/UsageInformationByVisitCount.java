package com.ixvafen.passwordbox.business;

import java.util.Comparator;

/**
 * Orders the most visited first; equal counts fall back to asset name ascending when both groups
 * exist, else to the later visit. Counts 4 and 2 give -1, putting lhs first.
 */
final class UsageInformationByVisitCount implements Comparator<UsageInformation> {
    @Override
    public final int compare(UsageInformation lhs, UsageInformation rhs) {
        return (lhs.visitCount == rhs.visitCount
                    ? ((lhs.assetGroup != null && rhs.assetGroup != null)
                        ? lhs.assetGroup.assetName.compareTo(rhs.assetGroup.assetName)
                        : (lhs.lastVisitTime >= rhs.lastVisitTime ? -1 : 1))
                    : (lhs.visitCount >= rhs.visitCount ? -1 : 1));
    }
}
