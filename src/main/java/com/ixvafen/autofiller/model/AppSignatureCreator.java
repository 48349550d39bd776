/*
 * Rebuilds an AppSignature from a Parcel by reading fields in exactly the order
 * AppSignature.writeToParcel writes them, so a change to one side must be mirrored in the other.
 */
package com.ixvafen.autofiller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class AppSignatureCreator implements Parcelable.Creator<AppSignature> {

	@Override
	public AppSignature createFromParcel(Parcel source) {
		AppSignature result = new AppSignature();
		result.requiresDetailedRevision = (source.readInt() == 0) ? true : false;
		result.versionCode = source.readInt();
		result.versionName = source.readString();
		result.packageName = source.readString();
		result.signedDeveloper = source.readString();
		result.orientation = source.readInt();
		result.language = source.readString();
		result.resolution = source.readInt();
		result.reducedContent = source.readString();
		result.fullContent = source.readString();
		result.id = source.readLong();
		result.signatureHash = source.readString();
		// Starts from an empty list because setFormType leaves formTypes untouched for a null or
		// empty string, so such input yields an empty list rather than null.
		result.formTypes = new ArrayList<FormalFormType>();
		result.setFormType(source.readString());
		result.domainName = source.readString();
		result.tag = source.readString();
		result.className = source.readString();
		result.alerts = source.readString();
		return result;
	}

	@Override
	public AppSignature[] newArray(int size) {
		return new AppSignature[size];
	}
}
