package com.ixvafen.autofiller.rest;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AssetMobileUrlREST {

    /**
     * Synchronous call that sends minCreationTime as a form field.
     */
    @FormUrlEncoded
    @POST("/assetMobileUrls/dated/all")
    List<AssetMobileUrlDTO> searchAssetMobileUrl(@Field("minCreationTime") long lastDateStamp);

}
