/*
 * Wraps an Asset with per-item UI and sharing state: sharees, a settings flag, URL and domain
 * overrides, a label and logo. The getters fall back from the wrapper's values to the asset's and
 * turn nulls into defaults. Wrappers sort by name, then domain, then login, all
 * case-insensitively. Parcelling carries the enabled flag, settings and part of the asset, and
 * rebuilds everything else with defaults. The SearchableAsset methods supply the icon, title and
 * username subtitle for search results.
 */
package com.ixvafen.api.vX.models.wrapper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixvafen.api.vX.models.Asset;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SearchableAsset;
import com.ixvafen.passwordbox.model.Sharee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssetWrapper implements Parcelable, SearchableAsset, Serializable, Cloneable, Comparable
{

    /**
     * Both sentinels have the constructor defaults and a null asset, so the getters that touch
     * asset directly must not be called on them.
     */
    public static final AssetWrapper EMPTY = new AssetWrapper();
    public static final AssetWrapper NONE = new AssetWrapper();
    public Asset asset;
    public List<Sharee> sharees;
    public Settings settings;
    public boolean enabled;
    public String urlOverride;
    public String domainOverride;
    public String label;
    public String logoUrl;
    public String originalDomain;
    public String loginUrl;
    public boolean belongsToMe;

    @Override
    public int compareTo(Object o)
    {
        final AssetWrapper assetWrapper = (AssetWrapper) o;
        int result;
        // Each level decides only when both values are non-null and differ exactly; names "Mail"
        // and "mail" lowercase to equal strings and return 0 without looking at domain or login.
        if ((asset.name != null && assetWrapper.asset.name != null)
                && !asset.name.equals(assetWrapper.asset.name))
        {
            result = asset.name.toLowerCase().compareTo(assetWrapper.asset.name.toLowerCase());
        }
        else if ((asset.domain != null && assetWrapper.asset.domain != null)
                && !asset.domain.equals(assetWrapper.asset.domain))
        {
            result = asset.domain.toLowerCase().compareTo(assetWrapper.asset.domain.toLowerCase());
        }
        else
        {
            // The last fallback lowercases both logins, so both must be non-null here.
            result = asset.login.toLowerCase().compareTo(assetWrapper.asset.login.toLowerCase());
        }
        return result;
    }

    /**
     * New wrappers start enabled, with no sharees and with a Settings that is disabled.
     */
    public AssetWrapper()
    {
        enabled = true;
        sharees = new ArrayList<>();
        settings = new Settings();
    }

    public AssetWrapper(Asset asset)
    {
        this();
        this.asset = asset;
    }

    /**
     * Builds a fresh visible Asset from just a name and URL, leaving login, password and id null.
     */
    public AssetWrapper(String name, String url)
    {
        this();
        asset = new Asset();
        asset.visible = true;
        asset.name = name;
        asset.url = url;
        sharees = new ArrayList<>();
    }

    public final long getAssetId()
    {
        // A missing id is reported as 0, matching what writeToParcel stores.
        return asset.assetId == null ? 0L : asset.assetId;
    }

    public final String getDomain()
    {
        // A non-null override wins even when empty: domainOverride "" gives "", whereas getUrl
        // treats an empty urlOverride as absent.
        return (domainOverride == null && asset != null) ? asset.domain : domainOverride;
    }

    public final String getLabel()
    {
        return (label == null) ? "" : label;
    }

    public final boolean isVisible()
    {
        // Unboxes asset.visible, so both the asset and its visible flag must be set.
        return this.asset.visible;
    }

    public final String getUrl()
    {
        return TextUtils.isEmpty(urlOverride) ? asset.url : urlOverride;
    }

    public final boolean hasSharees()
    {
        return sharees != null && sharees.size() > 0;
    }

    public final boolean isSettingsEnabled()
    {
        // A null settings counts as disabled.
        return settings == null ? false : settings.enabled;
    }

    public final String getMemo()
    {
        return asset == null ? "" : asset.memoKey == null ? "" : asset.memoKey;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public final AssetWrapper copy() throws CloneNotSupportedException
    {
        // super.clone() is shallow, so the asset is copied as well to let the copy's asset fields
        // change on their own; the sharees list and settings object stay shared with the original.
        AssetWrapper copy = (AssetWrapper) this.clone();
        copy.asset = asset.copy();
        return copy;
    }

    public final String getPasswordKey()
    {
        return (asset != null && asset.passwordKey != null) ? asset.passwordKey : "";
    }

    public static class Settings implements Serializable
    {
        public boolean enabled;

        public Settings()
        {
            this(false);
        }

        public Settings(boolean enabled)
        {
            this.enabled = enabled;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here must match the read order in AssetWrapper(Parcel): enabled, url,
        // login, password, passwordKey, id, name, settings.
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(asset.url);
        dest.writeString(asset.login);
        dest.writeString(asset.password);
        dest.writeString(asset.passwordKey);
        // A null id is written as 0, so after a round trip assetId is 0L, not null.
        dest.writeLong(asset.assetId == null ? 0 : asset.assetId);
        dest.writeString(asset.name);
        dest.writeSerializable(settings);
    }

    /**
     * Android rebuilds parcelled AssetWrapper objects through this static CREATOR field.
     */
    public static final Parcelable.Creator<AssetWrapper> CREATOR = new Parcelable.Creator()
    {
        public AssetWrapper createFromParcel(Parcel in)
        {
            return new AssetWrapper(in);
        }

        public AssetWrapper[] newArray(int size)
        {
            return new AssetWrapper[size];
        }
    };

    AssetWrapper(Parcel parcel)
    {
        asset = new Asset();

        // Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every
        // later value.
        enabled = parcel.readInt() == 1;

        asset.url = parcel.readString();
        asset.login = parcel.readString();
        asset.password = parcel.readString();
        asset.passwordKey = parcel.readString();
        asset.assetId = parcel.readLong();
        asset.name = parcel.readString();

        // not parcelled, reset to defaults
        asset.memoKey = "";
        asset.visible = true;

        // Settings travels by Java serialization, which is why it implements Serializable.
        settings = (Settings) parcel.readSerializable();
        sharees = new ArrayList<>();
    }

    @Override
    public int getSearchIcon(Context context)
    {
        return R.drawable.ic_rvi_pwb;
    }

    @Override
    public String getSearchTitle()
    {
        return asset.name;
    }

    @Override
    public String getSearchSubtitle(Context context)
    {
        // For example, a username label "Username" and login "bob" give "Username bob".
        return context.getString(R.string.general_username) + " " + asset.login;
    }
}
