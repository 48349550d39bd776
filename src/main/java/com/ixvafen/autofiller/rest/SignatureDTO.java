package com.ixvafen.autofiller.rest;

import com.ixvafen.autofiller.model.AppSignature;

/**
 * Wire form of an AppSignature. Several fields are renamed on the way out: developer comes from
 * the signed developer, assetName from the domain name, priority from the tag, and formTypes from
 * the JSON form of the form types.
 */
public class SignatureDTO {

    private String versionName;
    private Integer versionCode;
    private String packageName;
    private String className;
    private String developer;
    private Integer orientation;
    private String language;
    private Integer resolution;
    private String signatureHash;
    private String fullContent;
    private String reducedContent;
    private Integer lengthSignature;
    private String priority;
    private String formTypes;
    private String assetName;
    private String alerts;
    private Boolean requiresDetailedRevision;

    public static SignatureDTO build(AppSignature appSignature) {
        SignatureDTO signatureDTO = new SignatureDTO();

        signatureDTO.versionCode = appSignature.getVersionCode();
        signatureDTO.versionName = appSignature.getVersionName();
        signatureDTO.packageName = appSignature.getPackageName();
        signatureDTO.className = appSignature.getClassName();
        signatureDTO.developer = appSignature.getSignedDeveloper();
        signatureDTO.orientation = appSignature.getOrientation();
        signatureDTO.language = appSignature.getLanguage();
        signatureDTO.resolution = appSignature.getResolution();
        signatureDTO.signatureHash = appSignature.getSignatureHash();
        signatureDTO.fullContent = appSignature.getFullContent();
        signatureDTO.reducedContent = appSignature.getReducedContent();
        signatureDTO.lengthSignature = appSignature.getLengthSignature();
        // Sent as a JSON string, not as a structured list.
        signatureDTO.formTypes = appSignature.getFormTypeAsJson();
        signatureDTO.assetName = appSignature.getDomainName();
        // An unknown revision flag counts as true, so the field is never null after build. Null or
        // true gives true, and only an explicit false gives false.
        signatureDTO.requiresDetailedRevision = (appSignature.requiresDetailedRevision() == null || appSignature.requiresDetailedRevision());
        signatureDTO.priority = appSignature.getTag();
        signatureDTO.alerts = appSignature.getAlerts();

        return signatureDTO;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public Integer getOrientation() {
        return orientation;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getResolution() {
        return resolution;
    }

    public void setResolution(Integer resolution) {
        this.resolution = resolution;
    }

    public String getSignatureHash() {
        return signatureHash;
    }

    public void setSignatureHash(String signatureHash) {
        this.signatureHash = signatureHash;
    }

    public String getFullContent() {
        return fullContent;
    }

    public void setFullContent(String fullContent) {
        this.fullContent = fullContent;
    }

    public String getReducedContent() {
        return reducedContent;
    }

    public void setReducedContent(String reducedContent) {
        this.reducedContent = reducedContent;
    }

    public Integer getLengthSignature() {
        return lengthSignature;
    }

    public void setLengthSignature(Integer lengthSignature) {
        this.lengthSignature = lengthSignature;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getFormTypes() {
        return formTypes;
    }

    public void setFormTypes(String formTypes) {
        this.formTypes = formTypes;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public Boolean getRequiresDetailedRevision() {
        return requiresDetailedRevision;
    }

    public void setRequiresDetailedRevision(Boolean requiresDetailedRevision) {
        this.requiresDetailedRevision = requiresDetailedRevision;
    }

    public String getAlerts() {
        return alerts;
    }

    public void setAlerts(String alerts) {
        this.alerts = alerts;
    }

}
