package com.ixvafen.passwordbox.business;

import java.util.Comparator;

/**
 * Orders the most recent visit first; equal times fall back to asset name ascending when both
 * groups exist, else to the higher visit count. Times 5 and 3 give -1, putting lhs first.
 */
final class UsageInformationByLatestVisit implements Comparator<UsageInformation> {
    @Override
    public final int compare(UsageInformation lhs, UsageInformation rhs) {
        return (lhs.lastVisitTime == rhs.lastVisitTime
                    ? ((lhs.assetGroup != null && rhs.assetGroup != null)
                        ? lhs.assetGroup.assetName.compareTo(rhs.assetGroup.assetName)
                        : (lhs.visitCount >= rhs.visitCount ? -1 : 1))
                    : (lhs.lastVisitTime >= rhs.lastVisitTime ? -1 : 1));
    }
}
