/*
 * Collects AssetWrapper items under one header. The first wrapper added fixes the group's label,
 * domain and asset name. compareTo sorts groups case-insensitively by domain, falling back to
 * asset name.
 */
package com.ixvafen.api.vX.models.wrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssetGroup implements Serializable, Comparable
{
    /**
     * These three shared instances stay apart only by reference; they start with no wrappers and
     * null header fields.
     */
    public static final AssetGroup GROUP_NONE = new AssetGroup();
    public static final AssetGroup GROUP_SHARED = new AssetGroup();
    public static final AssetGroup GROUP_OTHER = new AssetGroup();
    public String label;
    public String domain;
    public String assetName;
    private String rawDomain;


    public List<AssetWrapper> wrappers = new ArrayList<>();

    @Override
    public int compareTo(Object assetGroup)
    {
        AssetGroup ag = (AssetGroup) assetGroup;
        int result;
        // Domain decides only when both are non-null and differ exactly; "Bank.com" vs "bank.com"
        // differ by equals, lowercase to equal strings, and return 0 without checking the name.
        if (domain != null && ag.domain != null && !domain.equals(ag.domain))
        {
            result = domain.toLowerCase().compareTo(ag.domain.toLowerCase());
        }
        else
        {
            result = assetName.toLowerCase().compareTo(ag.assetName.toLowerCase());
        }
        return result;
    }

    public final void add(AssetWrapper wr)
    {
        // Only the first wrapper sets the header, so later wrappers with another domain or name
        // leave it unchanged.
        if (wrappers.isEmpty())
        {
            label = wr.getLabel();
            domain = wr.getDomain();
            // Keeps the asset's own domain alongside the domain getter's result, which may come
            // from the wrapper's override.
            rawDomain = wr.asset.domain;
            assetName = wr.asset.name;
        }
        wrappers.add(wr);
    }

    public final AssetWrapper get(int index)
    {
        return wrappers.get(index);
    }

    public final int size()
    {
        return wrappers.size();
    }

    public final AssetWrapper first()
    {
        // Returns null for an empty group instead of throwing like get(0).
        return (wrappers != null && wrappers.size() > 0) ? wrappers.get(0) : null;
    }
}
