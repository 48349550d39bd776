/*
 * Records facts about an installed package and a captured node tree: package name, version code,
 * first signing certificate, a hash and length of the node's complete signature, a reduced
 * signature text, form types and the foreground activity name. generateSignature fills it from the
 * node and the package manager, and buildFromDTO fills it from a REST transfer object. The
 * Parcelable code carries only part of these fields between components.
 */
package com.ixvafen.autofiller.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ixvafen.autofiller.SignatureAccessibilityNodeInfo;
import com.ixvafen.autofiller.rest.SignatureDTO;
import com.ixvafen.autofiller.utils.AutoFillerUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleSignature implements Parcelable {

    Long id;
    Integer versionCode;
    String packageName;
    String assetName;
    String developer;
    String signatureHash;
    Integer lengthSignature;
    String reducedContent;
    private String formTypes;
    private String topActivity;

    /**
     * Set only through setAsEarlyDetected and never reset. It is not parcelled.
     */
    private boolean wasEarlyDetected = false;

    public SimpleSignature(Integer versionCode, String packageName, String assetName, String developer, String signatureHash, Integer lengthSignature, String reducedContent, String formTypes, String topActivity) {
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.assetName = assetName;
        this.developer = developer;
        this.signatureHash = signatureHash;
        this.lengthSignature = lengthSignature;
        this.reducedContent = reducedContent;
        this.formTypes = formTypes;
        this.topActivity = topActivity;
    }

    public SimpleSignature() {
    }

    public static SimpleSignature generateSignature(Context context, SignatureAccessibilityNodeInfo source) throws PackageManager.NameNotFoundException {
        // Delegates with analyzeFields false.
        return generateSignature(context, source, false);
    }
    /**
     * Throws NameNotFoundException when the node's package is not installed. id, assetName and
     * formTypes are left unset on the result.
     */
    public static SimpleSignature generateSignature(Context context, SignatureAccessibilityNodeInfo source, boolean analyzeFields) throws PackageManager.NameNotFoundException {
        SimpleSignature currentSignature = new SimpleSignature();
        PackageInfo packageInfo;

        packageInfo = context.getPackageManager().getPackageInfo(source.getPackageName(),
                PackageManager.GET_SIGNATURES |
                        PackageManager.GET_GIDS |
                        PackageManager.GET_CONFIGURATIONS
        );

        currentSignature.setVersionCode(packageInfo.versionCode);
        currentSignature.setPackageName(source.getPackageName());
        // Uses the first signing certificate as text, or an empty string when the package reports
        // no signatures.
        currentSignature.setDeveloper(packageInfo.signatures == null || packageInfo.signatures.length <= 0 ?
                "" :
                packageInfo.signatures[0].toCharsString());

        // Stores the 32-bit String.hashCode of the complete signature as a decimal string next to
        // its length. Equal signatures always give equal pairs, but different ones can still
        // collide.
        currentSignature.setSignatureHash("" + source.getCompleteSignature().hashCode());
        currentSignature.setLengthSignature(source.getCompleteSignature().length());

        // The "detailed_attribute_capture" preference is passed to getReducedSignature and is
        // false when never set.
        currentSignature.setReducedContent(source.getReducedSignature(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("detailed_attribute_capture", false)));
        currentSignature.setTopActivity(AutoFillerUtils.getTopActivityName(context));
        return currentSignature;
    }

    /**
     * The DTO's className fills topActivity, the constructor's last parameter, and id stays null.
     */
    public static SimpleSignature buildFromDTO(SignatureDTO signatureDTO) {
        return new SimpleSignature(signatureDTO.getVersionCode()
                , signatureDTO.getPackageName()
                , signatureDTO.getAssetName()
                , signatureDTO.getDeveloper()
                , signatureDTO.getSignatureHash()
                , signatureDTO.getLengthSignature()
                , signatureDTO.getReducedContent()
                , signatureDTO.getFormTypes()
                , signatureDTO.getClassName()
        );
    }

    // *******************
// GETTERS AND SETTERS
// *******************
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getSignatureHash() {
        return signatureHash;
    }

    public void setSignatureHash(String signatureHash) {
        this.signatureHash = signatureHash;
    }

    public Integer getLengthSignature() {
        return lengthSignature;
    }

    public void setLengthSignature(Integer lengthSignature) {
        this.lengthSignature = lengthSignature;
    }

    public String getReducedContent() {
        return reducedContent;
    }

    public void setReducedContent(String reducedContent) {
        this.reducedContent = reducedContent;
    }

    public String getFormTypes() {
        return formTypes;
    }

    public void setFormTypes(String formTypes) {
        this.formTypes = formTypes;
    }

    /**
     * formTypes must be a JSON array of FormalFormType constant names, as FormalFormType.getAsJson
     * writes, for example ["ASSET","CREDIT_CARD"]. An unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    public List<FormalFormType> getFormTypesAsList() {
        Gson gson = new Gson();
        List<String> list1 = gson.fromJson(formTypes, ArrayList.class);
        List<FormalFormType> list2 = new ArrayList<>();
        for (String formType : list1) {
            list2.add(FormalFormType.valueOf(formType));
        }
        return list2;
    }

    public String getTopActivity() {
        return this.topActivity;
    }

    public void setTopActivity(String topActivity) {
        this.topActivity = topActivity;
    }

    // **********
// parcelable
// **********
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match createFromParcel exactly. id, versionCode and
        // lengthSignature are unboxed, so each must be non-null or a NullPointerException is
        // thrown. formTypes, topActivity and wasEarlyDetected are not written.
        dest.writeLong(this.id);
        dest.writeInt(this.versionCode);
        dest.writeString(this.packageName);
        dest.writeString(this.assetName);
        dest.writeString(this.developer);
        dest.writeString(this.signatureHash);
        dest.writeInt(this.lengthSignature);
        dest.writeString(this.reducedContent);
    }

    public static final Parcelable.Creator<SimpleSignature> CREATOR = new Parcelable.Creator<SimpleSignature>() {
        @Override
        public SimpleSignature createFromParcel(Parcel in) {
            SimpleSignature instance = new SimpleSignature();

            // Reads the fields back in write order. formTypes and topActivity come back null, and
            // wasEarlyDetected comes back false.
            instance.id = in.readLong();
            instance.versionCode = in.readInt();
            instance.packageName = in.readString();
            instance.assetName = in.readString();
            instance.developer = in.readString();
            instance.signatureHash = in.readString();
            instance.lengthSignature = in.readInt();
            instance.reducedContent = in.readString();

            return instance;
        }

        @Override
        public SimpleSignature[] newArray(int size) {
            return new SimpleSignature[size];
        }
    };

    public void setAsEarlyDetected() {
        this.wasEarlyDetected = true;
    }

    public boolean wasEarlyDetected() {
        return this.wasEarlyDetected;
    }
}
