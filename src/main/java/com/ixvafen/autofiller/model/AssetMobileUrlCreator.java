/*
 * Rebuilds an AssetMobileUrl from a Parcel, reading id, name, URL, creation time, note and form
 * type in the order AssetMobileUrl.writeToParcel writes them.
 */
package com.ixvafen.autofiller.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AssetMobileUrlCreator implements Parcelable.Creator<AssetMobileUrl> {

	@Override
	public AssetMobileUrl createFromParcel(Parcel source) {
		AssetMobileUrl result = new AssetMobileUrl();
		result.id = source.readLong();
		result.assetName = source.readString();
		result.url = source.readString();
		result.creationTime = source.readLong();
		result.jsonNote = source.readString();
		result.formType = source.readString();
		return result;
	}

	@Override
	public AssetMobileUrl[] newArray(int size) {
		return new AssetMobileUrl[size];
	}	
}
