package com.ixvafen.autofiller.rest;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SignatureREST {

    /**
     * Synchronous lookup for one package and version code.
     */
    @GET("/signatures/search")
    List<SignatureDTO> searchSignatures(@Query("packageName") String packageName, @Query("versionCode") int versionCode, @Query("distinctId") String distinctId);

    /**
     * Both batched searches post the whole list as one JSON body.
     */
    @POST("/signatures/batchedSearch")
    List<SignatureDTO> searchFullSignatures(@Body List<SignatureSearchDTO> signatureSearch);

    @POST("/signatures/simple/batchedSearch")
    List<SignatureDTO> searchSimpleSignatures(@Body List<SignatureSearchDTO> signatureSearches);

    /**
     * Asynchronous create, with the result delivered to the callback.
     */
    @POST("/signatures")
    void createSignature(@Body SignatureDTO signatureDTO, Callback<SignatureDTO> signatureRESTCallback);

}
