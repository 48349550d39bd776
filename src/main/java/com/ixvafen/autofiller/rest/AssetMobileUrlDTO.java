package com.ixvafen.autofiller.rest;

import com.ixvafen.autofiller.model.AssetMobileUrl;

/**
 * Flat copy of an AssetMobileUrl for the REST layer. The model's single form type value is carried
 * in formTypes. The getters and setters let the JSON mapper read and fill every field.
 */
public class AssetMobileUrlDTO {

    private String assetName;
    private String url;
    private Long creationTime;
    private String jsonNote;
    private String formTypes;

    /**
     * Copies each field as is, so nulls in the model stay null here.
     */
    public static AssetMobileUrlDTO build(AssetMobileUrl assetMobileUrl) {
        AssetMobileUrlDTO assetMobileUrlDTO = new AssetMobileUrlDTO();
        assetMobileUrlDTO.assetName = assetMobileUrl.getAssetName();
        assetMobileUrlDTO.url = assetMobileUrl.getUrl();
        assetMobileUrlDTO.creationTime = assetMobileUrl.getCreationTime();
        assetMobileUrlDTO.jsonNote = assetMobileUrl.getJsonNote();
        assetMobileUrlDTO.formTypes = assetMobileUrl.getFormType();
        return assetMobileUrlDTO;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public String getJsonNote() {
        return jsonNote;
    }

    public void setJsonNote(String jsonNote) {
        this.jsonNote = jsonNote;
    }

    public String getFormTypes() {
        return formTypes;
    }

    public void setFormTypes(String formTypes) {
        this.formTypes = formTypes;
    }

}
