/*
 * Holds a fingerprint of one app screen, built by generateSignature from an accessibility node
 * tree, the app's package metadata and the device configuration, and carried between components as
 * a Parcelable. Alerts are kept as a comma-separated string of AlertType names, and form types as
 * a list of FormalFormType with string and JSON conversions. writeToParcel and
 * AppSignatureCreator.createFromParcel must handle the same fields in the same order.
 */
package com.ixvafen.autofiller.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixvafen.autofiller.SignatureAccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

public class AppSignature implements Parcelable {
	private static final String TAG = AppSignature.class.getSimpleName();
	
	public static final Parcelable.Creator<AppSignature> CREATOR = new AppSignatureCreator();
	
	/**
	 * Text from the node tree's getCompleteSignature; signatureHash and getLengthSignature are
	 * derived from it.
	 */
	String fullContent;

	/**
	 * Text from getReducedSignature, called with the detailed_attribute_capture preference.
	 */
	String reducedContent;
	
	Integer versionCode;
	
	Boolean requiresDetailedRevision;

	String versionName;
	
	String packageName;
	
	String className;
	
	//X509 signature.
	String signedDeveloper;
	
	Integer orientation;
	
	String language;
	
	/**
	 * Screen size bits of the configuration's screenLayout, not a pixel count.
	 */
	Integer resolution;
	
	Long id;
	
	/**
	 * Decimal string of fullContent.hashCode(), set in generateSignature.
	 */
	String signatureHash;

	/**
	 * Null means unset; getFormTypes then substitutes a single ASSET entry.
	 */
	List<FormalFormType> formTypes;
	
	String domainName;

	String tag;
	
	/**
	 * Comma-separated AlertType constant names, parsed by getAlertsAsList.
	 */
	String alerts;

	public Integer getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSignedDeveloper() {
		return signedDeveloper;
	}

	public Integer getOrientation() {
		return orientation;
	}

	public String getLanguage() {
		return language;
	}

	public Integer getResolution() {
		return resolution;
	}

	public void setFullContent(String fullContent) {
		this.fullContent = fullContent;
	}

	public void setReducedContent(String reducedContent) {
		this.reducedContent = reducedContent;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSignedDeveloper(String signedDeveloper) {
		this.signedDeveloper = signedDeveloper;
	}

	public void setOrientation(Integer orientation) {
		this.orientation = orientation;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setResolution(Integer resolution) {
		this.resolution = resolution;
	}
	public String getReducedContent() {
		return reducedContent;
	}

	public String getFullContent() {
		return fullContent;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSignatureHash() {
		return signatureHash;
	}

	public void setSignatureHash(String signatureHash) {
		this.signatureHash = signatureHash;
	}
	
	public void setAlerts(String alerts) {
		this.alerts = alerts;
	}
	
	public String getAlerts() {
		return this.alerts;
	}
	
	/**
	 * Splits on commas and maps each piece with AlertType.valueOf, so "NO_LOGIN,OTHER" gives
	 * [NO_LOGIN, OTHER]; a null or empty string gives an empty list, and a piece that is not an
	 * exact constant name, such as one with a space after the comma, throws
	 * IllegalArgumentException.
	 */
	public List<AlertType> getAlertsAsList() {
		List<AlertType> result = new ArrayList<AlertType>();
		if (!TextUtils.isEmpty(this.alerts)) {
			String entries[] = this.alerts.split(",");
			for (String entry : entries) {
				result.add(AlertType.valueOf(entry));
			}
		}
		return result;
	}
	
	/**
	 * Same as the three-argument form with detailedRequired false.
	 */
	public static AppSignature generateSignature(final Context context, final SignatureAccessibilityNodeInfo rootNode) throws NameNotFoundException {
		return generateSignature(context, rootNode, false);
	}
	
	public static AppSignature generateSignature(final Context context, 
			final SignatureAccessibilityNodeInfo rootNode, boolean detailedRequired) throws NameNotFoundException {
		
		AppSignature signature = new AppSignature();
		
		// Looks up the package that owns rootNode; throws NameNotFoundException if the package
		// manager does not know it.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(rootNode.getPackageName(), 
				PackageManager.GET_CONFIGURATIONS | PackageManager.GET_GIDS | PackageManager.GET_SIGNATURES);
		
		final Configuration configuration = context.getResources().getConfiguration();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference, false when absent, is passed straight to getReducedSignature.
		boolean detailedAttributeCapture = sharedPreferences.getBoolean("detailed_attribute_capture", false);
		
		signature.setReducedContent(rootNode.getReducedSignature(detailedAttributeCapture));
		signature.setFullContent(rootNode.getCompleteSignature());
		signature.setPackageName(rootNode.getPackageName());
		signature.setClassName(rootNode.getClassName());
		signature.setVersionName(packageInfo.versionName);
		signature.setVersionCode(packageInfo.versionCode);
		signature.setLanguage(configuration.locale.toString());
		// Uses the first signing certificate's character form, or an empty string when the package
		// reports none.
		if ((packageInfo.signatures != null) && (packageInfo.signatures.length > 0)) {
			signature.setSignedDeveloper(packageInfo.signatures[0].toCharsString());
		} else {
			signature.setSignedDeveloper("");
		}
		
		signature.setOrientation(configuration.orientation);
		// Screens with equal full content get the same value; content "abc" gives "96354".
		signature.setSignatureHash(""+signature.getFullContent().hashCode());
		
		// Keeps only the size bits; a screenLayout of 0x12 masked with 0x0f leaves 0x2,
		// SCREENLAYOUT_SIZE_NORMAL.
		signature.setResolution((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
		
		signature.requiresDetailedRevision = detailedRequired;
		
		return signature;
	}
	
	public Integer getLengthSignature() {
		return this.fullContent.length();
	}
	
	
	/**
	 * Appends with a pipe separator, so "en_US" followed by addLanguage("es_ES") becomes
	 * "en_US|es_ES".
	 */
	public void addLanguage(String language) {
		this.language += "|" + language;
	}
	
	/**
	 * Combines with a bitwise AND instead of replacing, e.g. 3 then addResolution(2) leaves 2.
	 */
	public void addResolution(Integer resolution) {
		this.resolution = (this.resolution & resolution);
	}

	/**
	 * A null argument is ignored and the current list kept, unlike setFormTypesAsString where null
	 * clears it.
	 */
	public void setFormTypes(List<FormalFormType> formTypes) {
		if (formTypes != null) {
			this.formTypes = formTypes;
		}
	}
	
	/**
	 * Rebuilds the list with FormalFormType.valueOf, so each string must be an exact constant
	 * name.
	 */
	public void setFormTypesAsString(List<String> formTypes) {
		if (formTypes == null) {
			this.formTypes = null;
		} else {
			this.formTypes = new ArrayList<FormalFormType>();
			for (String formType : formTypes) {
				this.formTypes.add(FormalFormType.valueOf(formType));
			}
		}
	}
	
	/**
	 * Parses a JSON array of names such as ["ASSET"] and hands it to setFormTypesAsString; a null
	 * or empty string leaves formTypes unchanged.
	 */
	public void setFormType(String json) {
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			List<String> formTypeParseResult = gson.fromJson(json, ArrayList.class);
			setFormTypesAsString(formTypeParseResult);
		}
	}
	
	/**
	 * Creates the list on first use, then appends what FormalFormType.fromString returns.
	 */
	public void addFormTypeFromString(String formType) {
		if (this.formTypes == null) {
			this.formTypes = new ArrayList<FormalFormType>();
		}
		this.formTypes.add(FormalFormType.fromString(formType));
	}
	
	/**
	 * Stores a one-element ASSET list when unset, so this getter changes state and never returns
	 * null; getFormalFormTypes returns the raw field.
	 */
	public List<FormalFormType> getFormTypes() {
		if (this.formTypes == null) {
			this.formTypes = new ArrayList<FormalFormType>();
			this.formTypes.add(FormalFormType.ASSET);
		}
		return this.formTypes;
	}
	
	/**
	 * Returns null instead of the ASSET default when no list is set.
	 */
	public String getFormTypeAsJson() {
		return this.formTypes == null ? null : FormalFormType.getAsJson(this.formTypes);
	}
	
	public List<FormalFormType> getFormalFormTypes() {
		return this.formTypes;
	}
	
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	public String getDomainName() {
		return this.domainName;
	}
	
	public Boolean requiresDetailedRevision() {
		return this.requiresDetailedRevision;
	}
	
	public void setRequiresDetailedRevision(Boolean requiresDetailedRevision) {
		this.requiresDetailedRevision = requiresDetailedRevision;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Encoded as 0 for true and 1 for false, matching AppSignatureCreator's read.
		dest.writeInt(this.requiresDetailedRevision ? 0 : 1);
		dest.writeInt(this.versionCode);
		dest.writeString(this.versionName);
		dest.writeString(this.packageName);
		dest.writeString(this.signedDeveloper);
		dest.writeInt(this.orientation);
		dest.writeString(this.language);
		dest.writeInt(this.resolution);
		dest.writeString(this.reducedContent);
		dest.writeString(this.fullContent);
		dest.writeLong(this.id);
		dest.writeString(this.signatureHash);
		// A null list is written as the ASSET default, so JSON is written instead of null.
		List<FormalFormType> parcelFormTypes = this.formTypes;
		if (parcelFormTypes == null) {
			parcelFormTypes = new ArrayList<FormalFormType>();
			parcelFormTypes.add(FormalFormType.ASSET);
		}
		dest.writeString(FormalFormType.getAsJson(parcelFormTypes));
		dest.writeString(this.domainName);
		dest.writeString(this.tag);
		dest.writeString(this.className);
		dest.writeString(this.alerts);
	}	
}
